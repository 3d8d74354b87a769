/*
 * Fills a CallToActionBinding's title, description, main button and extra row with string
 * resources for bottom-sheet messages: gift limits, missing connection, no access, technical
 * errors, and empty or cleared reading lists. The public functions choose the resources and click
 * actions, and the private helpers each write one view and set it VISIBLE. Views these functions
 * never touch keep whatever visibility they already had. Button clicks are relayed through the
 * application's coroutine scope, and retries are launched on the main dispatcher. Clearing the
 * reading list calls the repository, then either syncs or opens a new bottom sheet built from
 * these same functions, whose retry runs the clear again.
 */
package app.ui

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.auth.ManagerListener
import app.config.SubscriptionMatrix
import app.network.bff.SyncMode
import app.readinglist.ClearResult
import app.readinglist.ErrorSource
import app.readinglist.ReadingListRepositoryFactory
import app.ui2.CallToActionBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.roundToInt

/**
 * The limit is turned into a decimal string and placed in the description's placeholder, so a
 * limit of 3 fills in "3". Only the title and description are set here, with no button.
 */
fun CallToActionBinding.showGiftLimitError(limit: Int) {
    setTitle(R.string.bottom_sheet_dialog_fragment_article_gift_limit_title)
    setDescriptionFormatted(
        R.string.bottom_sheet_dialog_fragment_article_gift_limit_description,
        limit.toString()
    )
}

/**
 * Unlike the reading-list variant, this takes no dismiss, so the button only relaunches tryAgain
 * and the sheet stays open.
 */
fun CallToActionBinding.setGiftMissingInternetConnectionResources(tryAgain: suspend () -> Unit) {
    setTitle(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_title)
    setDescription(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_gift_description)
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_missing_internet_connection_call_to_action
    ) {
        // Each click creates a new scope with an empty context. The retry is therefore not tied to
        // the view or dialog and keeps running after the sheet is gone.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            tryAgain.invoke()
        }
    }
}

fun CallToActionBinding.setMissingInternetConnectionResources(
    errorSourceEnum: ErrorSource,
    dismiss: () -> Unit,
    tryAgain: suspend () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_title)
    // The when is used as an argument, so it must cover every ErrorSource value. Adding a value to
    // the enum fails compilation until a description is chosen here.
    setDescription(
        when (errorSourceEnum) {
            ErrorSource.ADD -> R.string.bottom_sheet_dialog_fragment_missing_internet_connection_add_description
            ErrorSource.REMOVE -> R.string.bottom_sheet_dialog_fragment_missing_internet_connection_remove_description
            ErrorSource.CLEAR -> R.string.bottom_sheet_dialog_fragment_missing_internet_connection_clear_description
        }
    )
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_missing_internet_connection_call_to_action
    ) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            tryAgain()
        }
        // dismiss runs right after the launch and does not wait for tryAgain, so the sheet closes
        // while the retry may still be running.
        dismiss()
    }
}

/**
 * dismiss is optional, and both actions call it through a safe call. The main button opens the
 * subscription matrix URL, and the extra row offers login.
 */
fun CallToActionBinding.setNoAccessResources(
    dismiss: (() -> Unit)?,
    loginAction: suspend (WeakReference<ManagerListener>) -> Unit
) {
    setTitleWithSuffix(
        R.string.bottom_sheet_dialog_fragment_no_access_title,
        R.string.bottom_sheet_dialog_fragment_no_access_title_suffix
    )
    setDescriptionWithName(
        R.string.bottom_sheet_dialog_fragment_no_access_description,
        R.string.bottom_sheet_dialog_fragment_no_access_description_name
    )
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_no_access_call_to_action
    ) {
        it.context.openUrl(SubscriptionMatrix.getSubscriptionMatrixUrl())
        dismiss?.invoke()
    }
    setExtra(
        R.string.bottom_sheet_dialog_fragment_no_access_extra_text,
        R.string.bottom_sheet_dialog_fragment_no_access_extra_button
    ) {
        // If the context does not resolve to the article list activity, the click does nothing,
        // not even dismiss. Otherwise the activity is passed to loginAction as a ManagerListener
        // in a WeakReference. The work runs in the activity's lifecycleScope, and dismiss waits
        // until loginAction returns.
        it.context.findArticleListActivity()?.let { articleListActivity ->
            articleListActivity.lifecycleScope.launch(Dispatchers.Main) {
                loginAction.invoke(WeakReference(articleListActivity))
                dismiss?.invoke()
            }
        }
    }
}

fun CallToActionBinding.setNoAccessToGiftResources(
    dismiss: (() -> Unit)?,
    loginAction: suspend (WeakReference<ManagerListener>) -> Unit
) {
    setTitleWithSuffix(
        R.string.bottom_sheet_dialog_fragment_no_access_title,
        R.string.bottom_sheet_dialog_fragment_no_access_title_suffix
    )
    // Same flow as setNoAccessResources, but the description is formatted with the name and a
    // fixed count of 5.
    setDescriptionWithNameAndCount(
        R.string.bottom_sheet_dialog_fragment_no_access_gift_description,
        R.string.bottom_sheet_dialog_fragment_no_access_description_name,
        5
    )
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_no_access_call_to_action
    ) {
        it.context.openUrl(SubscriptionMatrix.getSubscriptionMatrixUrl())
        dismiss?.invoke()
    }
    setExtra(
        R.string.bottom_sheet_dialog_fragment_no_access_extra_text,
        R.string.bottom_sheet_dialog_fragment_no_access_extra_button
    ) {
        it.context.findArticleListActivity()?.let { articleListActivity ->
            articleListActivity.lifecycleScope.launch(Dispatchers.Main) {
                loginAction.invoke(WeakReference(articleListActivity))
                dismiss?.invoke()
            }
        }
    }
}

/**
 * This overload takes the description resource directly instead of deriving it from an
 * ErrorSource. Otherwise it behaves like the ErrorSource version: retry on main, then dismiss at
 * once.
 */
fun CallToActionBinding.setTechnicalErrorResources(
    @StringRes
    descriptionResource: Int,
    dismiss: () -> Unit,
    tryAgain: suspend () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_technical_error_title)
    setDescription(descriptionResource)
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_technical_error_call_to_action
    ) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            tryAgain()
        }
        dismiss()
    }
}

fun CallToActionBinding.setTechnicalErrorResources(
    errorSourceEnum: ErrorSource,
    dismiss: () -> Unit,
    tryAgain: suspend () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_technical_error_title)
    setDescription(
        when (errorSourceEnum) {
            ErrorSource.ADD -> R.string.bottom_sheet_dialog_fragment_technical_error_add_description
            ErrorSource.REMOVE -> R.string.bottom_sheet_dialog_fragment_technical_error_remove_description
            ErrorSource.CLEAR -> R.string.bottom_sheet_dialog_fragment_technical_error_clear_description
        }
    )
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_technical_error_call_to_action
    ) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            tryAgain()
        }
        dismiss()
    }
}

private fun CallToActionBinding.setTitle(@StringRes title: Int) {
    this.title.run {
        text = resources.getString(title)
        visibility = View.VISIBLE
    }
}

/**
 * mainTitle must contain a format placeholder, which receives the resolved suffix string through
 * getString with format arguments.
 */
private fun CallToActionBinding.setTitleWithSuffix(@StringRes mainTitle: Int, @StringRes extraStringResource: Int) {
    this.title.run {
        val suffix = resources.getString(extraStringResource)
        text = resources.getString(mainTitle, suffix)
        visibility = View.VISIBLE
    }
}

private fun CallToActionBinding.setCallToActionButton(@StringRes text: Int, onClickListener: View.OnClickListener) {
    callToActionButton.run {
        this.text = resources.getString(text)
        // The listener is not called directly. Each click launches it in the scope returned by
        // JpApplication.getInstanceOrCreate(), so the click handler returns before onClick runs.
        setOnClickListener { JpApplication.getInstanceOrCreate().getCoroutineScope().launch { onClickListener.onClick(it) } }
        visibility = View.VISIBLE
    }
}

private fun CallToActionBinding.setDescription(@StringRes description: Int) {
    this.description.run {
        text = resources.getString(description)
        visibility = View.VISIBLE
    }
}

private fun CallToActionBinding.setDescriptionWithName(@StringRes mainDescription: Int, @StringRes extraStringResource: Int) {
    // Resolves the name resource through the description view's resources, then delegates the
    // formatting and visibility to setDescriptionFormatted.
    setDescriptionFormatted(mainDescription, description.resources.getString(extraStringResource))
}

private fun CallToActionBinding.setDescriptionWithNameAndCount(@StringRes mainDescription: Int, @StringRes extraStringResource: Int, count: Int) {
    this.description.run {
        val subDescriptionAsString = resources.getString(extraStringResource)
        // The two format arguments are the name first and then the count as a string, so a count
        // of 5 fills in "5".
        text = resources.getString(mainDescription, subDescriptionAsString, count.toString())
        visibility = View.VISIBLE
    }
}

private fun CallToActionBinding.setDescriptionFormatted(@StringRes description: Int, formatted: String) {
    this.description.run {
        text = resources.getString(description, formatted)
        visibility = View.VISIBLE
    }
}

private fun CallToActionBinding.setEmptyReadingListDescription(
    @StringRes
    mainStringResource: Int,
    @DrawableRes
    drawable: Int
) {
    this.description.run {
        val readingListLogoPlaceholder = "[READING_LIST_LOGO]"
        // The logo is a square 1.5 times the text line height, rounded. For example, a lineHeight
        // of 40 px gives a 60 px square.
        val imageHeight = (lineHeight * 1.5).roundToInt()
        // If the drawable cannot be loaded, the function returns early, and the description's text
        // and visibility stay as they were.
        val logo = AppCompatResources.getDrawable(context, drawable) ?: return
        logo.setBounds(0, 0, imageHeight, imageHeight)
        val imageSpan = ImageSpan(logo, ImageSpan.ALIGN_BOTTOM)
        val descriptionText = resources.getString(mainStringResource)
        // The placeholder in the text is replaced by the reading list logo
        val startIndex = descriptionText.indexOf(readingListLogoPlaceholder)
        // The span covers exactly the placeholder's 19 characters. For example, a placeholder
        // found at index 10 gives a span of 10 to 29, which the ImageSpan draws as the logo.
        val endIndex = startIndex + readingListLogoPlaceholder.length
        val spannableString = SpannableStringBuilder(descriptionText).apply {
            // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the placeholder is not
            // covered by the image.
            setSpan(imageSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = spannableString
        visibility = View.VISIBLE
    }
}

/**
 * Shows the empty-list title and a description with the reading-list icon drawn inline. No button
 * is set.
 */
fun CallToActionBinding.showReadingListEmpty() {
    setTitle(R.string.article_reading_list_empty_title)
    setEmptyReadingListDescription(
        R.string.article_reading_list_empty_description,
        R.drawable.ic_navigation_bottom_reading_list
    )
}

/**
 * The container is always made visible. extraText is only filled when stringResourceText is
 * non-null and nullIfBlank returns a value, so passing null leaves extraText as it was.
 */
private fun CallToActionBinding.setExtra(
    @StringRes
    stringResourceText: Int?,
    @StringRes
    stringResourceButton: Int,
    onClickListener: View.OnClickListener
) {
    llExtra.apply {
        visibility = View.VISIBLE
        if (stringResourceText != null) {
            val extraTextAsString = resources.getString(stringResourceText).nullIfBlank()
            if (extraTextAsString != null) {
                this@setExtra.extraText.run {
                    text = extraTextAsString
                    visibility = View.VISIBLE
                }
            }
        }
    }
    extraButton.run {
        // ORs in the underline flag so any paint flags already on the button are kept.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        text = resources.getString(stringResourceButton)
        // Uses the same relay as the main button: the listener runs in a coroutine launched in the
        // application scope.
        setOnClickListener { JpApplication.getInstanceOrCreate().getCoroutineScope().launch { onClickListener.onClick(it) } }
        visibility = View.VISIBLE
    }
}

// Suspends until the visibility has been updated on the main thread.
suspend fun CallToActionBinding.setNoAccessLoggedInVisibility(loggedIn: suspend () -> Boolean) {
    // coroutineScope makes the launched child part of this call, so the function returns only
    // after the child resumes the continuation.
    coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                val isLoggedIn = loggedIn.invoke()
                // All three extra views get the same state: hidden when logged in, shown
                // otherwise. loggedIn is evaluated on the main dispatcher.
                extraText.visibility = if (isLoggedIn) View.GONE else View.VISIBLE
                extraButton.visibility = if (isLoggedIn) View.GONE else View.VISIBLE
                llExtra.visibility = if (isLoggedIn) View.GONE else View.VISIBLE
                // If loggedIn throws, the failing child cancels the wait, so the exception reaches
                // the enclosing coroutineScope rather than a silent hang on the resume.
                continuation.resume(Unit)
            }
        }
    }
}

/**
 * Passes a no-op dismiss, so the retry button leaves the gift sheet open.
 */
fun CallToActionBinding.showGiftTechnicalError(
    @StringRes
    descriptionResource: Int,
    tryAgain: suspend () -> Unit
) = setTechnicalErrorResources(descriptionResource, { }, tryAgain)

/**
 * Sets only the description, leaving the title, button and extra row untouched.
 */
fun CallToActionBinding.showMissingInternetUniversal() = setDescription(
    R.string.bottom_sheet_dialog_fragment_missing_internet_connection_universal
)

fun CallToActionBinding.showTechnicalErrorUniversal() = setDescription(
    R.string.bottom_sheet_dialog_fragment_technical_error_universal
)

/**
 * The main button starts the clear. The extra row passes no text, and its button only dismisses.
 */
fun CallToActionBinding.showClearReadingList(supportFragmentManager: FragmentManager, dismiss: () -> Unit) {
    setTitle(R.string.bottom_sheet_dialog_fragment_clear_reading_list_title)
    setDescription(R.string.bottom_sheet_dialog_fragment_clear_reading_list_description)
    setCallToActionButton(R.string.bottom_sheet_dialog_fragment_clear_reading_list_call_to_action) {
        clearReadingList(supportFragmentManager, it, dismiss)
    }
    setExtra(null, R.string.bottom_sheet_dialog_fragment_clear_reading_list_extra_button) { dismiss() }
}

/**
 * Runs on the main dispatcher in a new scope. It clears first, branches on the result, and then
 * always calls dismiss at the end.
 */
private fun clearReadingList(manager: FragmentManager, view: View, dismiss: () -> Unit) {
    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
        val context = view.context
        val readingListRepository = ReadingListRepositoryFactory(context.applicationContext).create()
        when (readingListRepository.clearReadingList()) {
            ClearResult.CLEARED -> {
                // After a successful clear, the list is synced with 0 and OFFLINE_WITH_FALLBACK.
                readingListRepository.syncReadingList(0, SyncMode.OFFLINE_WITH_FALLBACK)
            }
            ClearResult.UNAUTHORIZED -> {
                JPBottomSheetDialogFragment().apply {
                    bottomSheetContentInitializer = {
                        it.setNoAccessLoggedInVisibility {
                            // Login state is read through the fragment's article list activity and
                            // its view model reference. If any link in that chain is null, the
                            // user is treated as logged out, which shows the extra row.
                            this@apply.asArticleListActivity()?.articleViewModelRef?.get()?.isLoggedIn()
                                ?: return@setNoAccessLoggedInVisibility false
                        }
                    }
                }.showNow(manager, null)
            }
            ClearResult.MISSING_INTERNET_CONNECTION -> {
                JPBottomSheetDialogFragment().apply {
                    bottomSheetContentInitializer = {
                        it.setMissingInternetConnectionResources(
                            ErrorSource.CLEAR,
                            {
                                dismiss()
                            },
                            {
                                // Retry calls clearReadingList again with the same manager, view
                                // and dismiss, so each retry repeats the whole flow, including the
                                // final dismiss.
                                clearReadingList(manager, view, dismiss)
                            }
                        )
                    }
                }.showNow(manager, null)
            }
            else -> {
                // Any other ClearResult value falls back to the technical-error sheet, which
                // offers the same retry as the missing-connection case.
                JPBottomSheetDialogFragment().apply {
                    bottomSheetContentInitializer = {
                        it.setTechnicalErrorResources(
                            ErrorSource.CLEAR,
                            {
                                dismiss()
                            },
                            {
                                clearReadingList(manager, view, dismiss)
                            }
                        )
                    }
                }.showNow(manager, null)
            }
        }
        // Runs after the when finishes. Because showNow shows its sheet synchronously, any
        // follow-up sheet is already shown before the caller's sheet is dismissed.
        dismiss()
    }
}
