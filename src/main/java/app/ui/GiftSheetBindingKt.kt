/*
 * Connects the four share buttons of an article gift sheet (clipboard, SMS, Messenger, email) to
 * one shared flow, and formats the sheet's description text. A tap launches on the application
 * coroutine scope and calls startGiftAction. That function finds the hosting ArticleListActivity,
 * then either reuses the given token URL or, unless the gift limit is reached, asks the activity's
 * article view model to create gifted content. It then passes the resulting URL to a
 * channel-specific action. Channel failures go to the local-error callback and non-successful
 * statuses go to the backend-error callback, while a successful share calls dismiss.
 */
package app.ui

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui2.ShareBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import app.status.DataStatus
import gift.GiftShareChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Only registers listeners; no request runs until a tap. Each listener captures giftToken and the
 * limit flag as they are at binding time, so a token created by one tap is not stored back here,
 * and a later tap with a null giftToken requests a new one.
 */
internal fun ShareBinding.setButtonCallToActions(
    article: Article?,
    giftToken: HttpUrl?,
    isGiftedLimitReached: Boolean,
    setLoadingVisibility: () -> Unit,
    handleBackendError: (DataStatus) -> Unit,
    handleLocalError: (GiftShareChannel) -> Unit,
    dismiss: () -> Unit,
) {
    clipboardButton.setOnClickListener {
        // The lambda's `it` is the tapped view, which later supplies the context used to find the
        // activity and the resources used for strings.
        onClipboardClick(article, dismiss, handleLocalError, giftToken, isGiftedLimitReached, setLoadingVisibility, handleBackendError, it)
    }
    smsButton.setOnClickListener {
        onSmsClick(article, handleLocalError, dismiss, giftToken, isGiftedLimitReached, setLoadingVisibility, handleBackendError, it)
    }
    messengerButton.setOnClickListener {
        onMessengerClick(article, handleLocalError, dismiss, giftToken, isGiftedLimitReached, setLoadingVisibility, handleBackendError, it)
    }
    emailButton.setOnClickListener {
        onEmailClick(article, handleLocalError, dismiss, giftToken, isGiftedLimitReached, setLoadingVisibility, handleBackendError, it)
    }
}

/**
 * Resolves the article view model through the activity's articleViewModelRef on the main
 * dispatcher. If the activity, reference or model is missing, it returns FAILED with null, so
 * callers report it as a backend error.
 */
private suspend fun fetchGiftedContent(
    v: View,
    articleId: Int
): Pair<DataStatus, GiftedContentCreated?> {
    return coroutineScope {
        // Suspends until the launched main-thread block calls resume; each branch resumes exactly
        // once.
        suspendCoroutine { continuation ->
            launch(Dispatchers.Main) {
                val currentActivityInstance: ArticleListActivity? = v.context.findArticleListActivity()
                val activityRef = currentActivityInstance?.articleViewModelRef
                val articleViewModel = activityRef?.get()

                if (articleViewModel != null) {
                    continuation.resume(articleViewModel.createGiftedContent(articleId))
                } else {
                    continuation.resume(DataStatus.FAILED to null)
                }
            }
        }
    }
}

/**
 * Returns at once; the real work runs in the activity's lifecycleScope, so it is cancelled with
 * that activity's lifecycle. The giftedTokenUrl lambda receives the final URL and the activity,
 * and only runs when a URL exists.
 */
private fun startGiftAction(
    v: View,
    giftToken: HttpUrl?,
    isGiftedLimitReached: Boolean,
    onLocalError: (GiftShareChannel) -> Unit,
    displayLoading: () -> Unit,
    onBackendError: (DataStatus) -> Unit,
    article: Article?,
    giftedTokenUrl: suspend (HttpUrl, ArticleListActivity) -> Unit
) {
    // A non-successful status goes to onBackendError. A successful status with a null body is only
    // logged with JPLog.d to Crashlytics and produces no user-visible callback. A successful
    // status with a body does nothing here.
    fun errorHandling(
        status: DataStatus,
        giftedContentCreated: GiftedContentCreated?,
        activity: ArticleListActivity
    ) {
        if (status != DataStatus.SUCCESSFUL) {
            return onBackendError(status)
        } else if (giftedContentCreated == null) {
            return JPLog.d(
                Firebase.crashlytics,
                activity.getTagName(),
                Exception("\"giftedContentCreated == null\" while \"articleGiftResultEnum == ArticleGiftResultEnum.SUCCESSFUL\""),
                ""
            )
        }
    }

    val context = v.context
    val activity =
        context.findArticleListActivity()
            ?: return
    activity.lifecycleScope.launch(Dispatchers.Main) {
        // A null article also ends silently, before the limit check or loading.
        if (article == null) return@launch
        var tokenUrl = giftToken
        if (tokenUrl == null) {
            // The limit flag is checked only when no token exists, so an already issued token can
            // still be shared after the limit is reached.
            if (isGiftedLimitReached) {
                onLocalError(GiftShareChannel.LIMIT_REACHED)
            } else {
                // Loading is shown before the request; nothing in this function hides it again.
                displayLoading()

                val (status, giftedContentCreated) = requestGiftedContent(
                    v,
                    article.id
                )
                errorHandling(status, giftedContentCreated, activity)
                // A new token url is only taken from a successful response
                if (status == DataStatus.SUCCESSFUL) {
                    // Example: a SUCCESSFUL status whose nativeAppTokenUrl does not parse gives a
                    // null tokenUrl, so nothing is shared and no error callback runs.
                    tokenUrl = giftedContentCreated?.nativeAppTokenUrl
                        ?.toHttpUrlOrNull()
                }
            }
        }
        // Reached with a URL either from the passed giftToken or from a successful request; every
        // other path falls through without calling the action.
        if (tokenUrl != null) {
            giftedTokenUrl(tokenUrl, activity)
        }
    }
}

private suspend fun requestGiftedContent(
    v: View,
    id: Int
): Pair<DataStatus, GiftedContentCreated?> {
    return fetchGiftedContent(v, id)
}

/**
 * Builds the description from two resources: a shorter counter text is formatted first, then
 * inserted as an argument into the main text, so that part can be made bold.
 */
internal fun ShareBinding.setGiftDescription(
    giftedContentCreatedAmount: Int,
    giftedContentLimit: Int
) {
    // Formatted with the number already gifted and the limit; its exact text is later looked up
    // inside the full string.
    val smallerText =
        description.resources.getString(
            R.string.bottom_sheet_dialog_fragment_article_gift_description_extra,
            giftedContentCreatedAmount,
            giftedContentLimit
        )
    val smallText =
        description.resources.getString(
            R.string.bottom_sheet_dialog_fragment_article_gift_description,
            giftedContentLimit,
            smallerText
        )


    // The bold range relies on smallerText appearing inside smallText, which holds when the main
    // format inserts that argument. Example: if smallerText has length 12 and is found at index
    // 40, the bold span covers 40 up to 52, with the end excluded.
    val startIndex = smallText.indexOf(smallerText)
    val endIndex = startIndex + smallerText.length

    // Create a SpannableString from the full text
    val spannableString = SpannableString(smallText)

    // Set the style (bold, italic, etc.) on the specific portion of the text
    spannableString.setSpan(
        StyleSpan(Typeface.BOLD),
        startIndex,
        endIndex,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    // Set the modified text to the TextView
    description.text = spannableString
}

private fun onClipboardClick(
    article: Article?,
    dismiss: () -> Unit,
    onLocalError: (GiftShareChannel) -> Unit,
    giftToken: HttpUrl?,
    isGiftedLimitReached: Boolean,
    displayLoading: () -> Unit,
    onBackendError: (DataStatus) -> Unit,
    it: View
) {
    // startGiftAction is not suspending, so this coroutine ends once the activity-scoped job has
    // been launched.
    JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
        startGiftAction(
            it,
            giftToken,
            isGiftedLimitReached,
            onLocalError,
            displayLoading,
            onBackendError,
            article
        ) { tokenUrl, activity ->

            val clipBoardLabel =
                it.resources.getString(R.string.bottom_sheet_dialog_fragment_article_gift_clip_board_label)
            // The callback reports whether the copy worked. On success, a confirmation message is
            // shown before the sheet is dismissed; on failure, the sheet stays open and the
            // CLIP_BOARD channel error is reported.
            activity.copyToClipboard(
                clipBoardLabel,
                tokenUrl
            ) { success ->
                if (success) {
                    activity.showMessage(
                        activity.getString(R.string.bottom_sheet_dialog_fragment_article_gift_button_clip_board_copied),
                        true
                    )
                    dismiss()
                } else {
                    onLocalError(GiftShareChannel.CLIP_BOARD)
                }
            }
        }
    }
}

private fun onSmsClick(
    article: Article?,
    onLocalError: (GiftShareChannel) -> Unit,
    dismiss: () -> Unit,
    giftToken: HttpUrl?,
    isGiftedLimitReached: Boolean,
    displayLoading: () -> Unit,
    onBackendError: (DataStatus) -> Unit,
    it: View
) {
    JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
        startGiftAction(
            it,
            giftToken,
            isGiftedLimitReached,
            onLocalError,
            displayLoading,
            onBackendError,
            article
        ) { tokenUrl, activity ->

            val smsMessage =
                it.resources.getString(
                    R.string.bottom_sheet_dialog_fragment_article_gift_sms_body,
                    tokenUrl.toString()
                )

            // The URL is embedded as text in the SMS body. The sheet is dismissed only after
            // createSMS reports success.
            activity.createSMS(smsMessage) { success ->
                if (!success) {
                    onLocalError(GiftShareChannel.SMS)
                } else {
                    dismiss()
                }
            }
        }
    }
}

private fun onMessengerClick(
    article: Article?,
    onLocalError: (GiftShareChannel) -> Unit,
    dismiss: () -> Unit,
    giftToken: HttpUrl?,
    isGiftedLimitReached: Boolean,
    displayLoading: () -> Unit,
    onBackendError: (DataStatus) -> Unit,
    it: View
) {
    JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
        startGiftAction(
            it,
            giftToken,
            isGiftedLimitReached,
            onLocalError,
            displayLoading,
            onBackendError,
            article
        ) { tokenUrl, activity ->

            activity.createMessengerMessage(tokenUrl) { success ->
                if (!success) {
                    // Failure of the Messenger action leaves the sheet open and reports the
                    // MESSENGER channel.
                    onLocalError(GiftShareChannel.MESSENGER)
                } else {
                    dismiss()
                }
            }
        }
    }
}

private fun onEmailClick(
    article: Article?,
    onLocalError: (GiftShareChannel) -> Unit,
    dismiss: () -> Unit,
    giftToken: HttpUrl?,
    isGiftedLimitReached: Boolean,
    displayLoading: () -> Unit,
    onBackendError: (DataStatus) -> Unit,
    it: View
) {
    JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
        startGiftAction(
            it,
            giftToken,
            isGiftedLimitReached,
            onLocalError,
            displayLoading,
            onBackendError,
            article
        ) { tokenUrl, activity ->
            val emailSubject =
                it.resources.getString(R.string.bottom_sheet_dialog_fragment_article_gift_email_subject)
            val emailBody =
                it.resources.getString(
                    R.string.bottom_sheet_dialog_fragment_article_gift_email_body,
                    tokenUrl.toString()
                )

            // The subject and the body, which holds the URL as text, are passed together. Success
            // dismisses the sheet, and failure reports the EMAIL channel.
            activity.createEmail(emailSubject, emailBody) { success ->
                if (!success) {
                    onLocalError(GiftShareChannel.EMAIL)
                } else {
                    dismiss()
                }
            }
        }
    }
}
