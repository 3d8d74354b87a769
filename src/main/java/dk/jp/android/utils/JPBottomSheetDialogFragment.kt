/*
 * Shows a bottom sheet whose body is one of three sections: loading, call-to-action or gift
 * sharing. Callers register suspend initializers before the view exists. onCreateView runs each
 * one on the main thread and then reveals the section it filled. setupAsyncGiftContentWithFallback
 * turns login state and the gift statistics fetch into either the gift section or a call-to-action
 * variant. The callable classes at the end carry the fragment, binding and article, so retry
 * buttons can rerun that same decision, and onResume rechecks which share channels the device can
 * handle.
 */
package dk.jp.android.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.status.DataStatus
import app.ui2.BottomSheetDialogBinding
import app.ui2.CallToActionBinding
import app.ui2.ShareBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven
import dk.jp.android.entities.capi.article.Article
import app.ui.canOpenMessenger
import app.ui.canSendEmail
import app.ui.canSendSms
import app.ui.findArticleListActivity
import app.ui.setButtonCallToActions
import app.ui.setGiftDescription
import app.ui.setGiftMissingInternetConnectionResources
import app.ui.setNoAccessLoggedInVisibility
import app.ui.setNoAccessToGiftResources
import app.ui.showGiftLimitError
import app.ui.showGiftTechnicalError
import app.ui.viewCoroutineScope
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.getNativeAppTokenHttpUrl
import dk.jp.android.entities.bff.gift.giftLimitWithFallback
import dk.jp.android.entities.bff.gift.giftsGivenWithFallback
import dk.jp.android.entities.bff.gift.hasLimitBeenReached
import dk.jp.android.features.articleList.ArticleListViewModel
import dk.watchmedier.mediawatch.R
import gift.GiftShareChannel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JPBottomSheetDialogFragment : LockedToPortraitBottomSheetDialogFragment() {

    /**
     * These three are read only in onCreateView, so assigning one after the view is created has no
     * effect on the current view.
     */
    var bottomSheetContentInitializer: (suspend (CallToActionBinding) -> Unit)? = null
    /**
     * Has no setter method here, so it is assigned directly; the gift section is revealed only
     * after it returns.
     */
    var giftContentInitializer: (suspend (ShareBinding) -> Unit)? = null
    /**
     * Receives the whole binding and, unlike the other two, leaves section visibility to the
     * initializer, as setupAsyncGiftContentWithFallback does through its helpers.
     */
    var mainContentInitializer: (suspend (BottomSheetDialogBinding) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container, because the returned root is handed back to
        // the fragment framework.
        val binding = BottomSheetDialogBinding.inflate(inflater, container, false)

        binding.dismissButton.setOnClickListener {
            JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
                dismiss()
            }
        }
        // Each initializer gets its own coroutine, so their completion order is not fixed; if both
        // section initializers are set, whichever applies visibility last decides the visible
        // section.
        mainContentInitializer?.let { content ->
            binding.root.viewCoroutineScope().launch(Dispatchers.Main) {
                content(binding)
            }
        }
        bottomSheetContentInitializer?.let { content ->
            binding.root.viewCoroutineScope().launch(Dispatchers.Main) {
                content(binding.bottomSheetDialogContent)
                // Visibility is switched only after the initializer returns, so the section is
                // revealed once it is filled.
                applyContentVisibility(binding, binding.bottomSheetDialogContent)
            }
        }
        giftContentInitializer?.let { content ->
            binding.root.viewCoroutineScope().launch(Dispatchers.Main) {
                content(binding.bottomSheetDialogContentGift)
                applyContentVisibility(binding, binding.bottomSheetDialogContentGift)
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Returns early when there is no view or the context is not inside an article list
        // activity; the share buttons then keep their previous enabled state.
        val view = view ?: return
        val capiArticleActivity = view.context.findArticleListActivity() ?: return
        // Re-wraps the existing root with bind instead of keeping the binding from onCreateView.
        val giftContentBinding = BottomSheetDialogBinding.bind(view).bottomSheetDialogContentGift
        // Checked on every resume, so the buttons follow what the device can handle at that
        // moment.
        giftContentBinding.smsButton.isEnabled = capiArticleActivity.canSendSms()
        giftContentBinding.messengerButton.isEnabled = capiArticleActivity.canOpenMessenger()
        giftContentBinding.emailButton.isEnabled = capiArticleActivity.canSendEmail()
    }

    /**
     * Only stores the initializer; it takes effect at the next onCreateView.
     */
    fun doOnCreateContentView(doOnCreateView: suspend (CallToActionBinding) -> Unit) {
        bottomSheetContentInitializer = doOnCreateView
    }

    fun doOnCreateView(doOnCreateView: suspend (BottomSheetDialogBinding) -> Unit) {
        mainContentInitializer = doOnCreateView
    }

        /** Shows the gift content when the user is logged in and the gift statistics are available,
         * otherwise falls back to the call-to-action content
         */
        suspend fun setupAsyncGiftContentWithFallback(binding: BottomSheetDialogBinding, article: Article) {
            // The view model sits behind a weak reference, so state is null when it has been
            // collected or when no article list activity is found.
            val capiArticleActivity = binding.root.context.findArticleListActivity()
            val arrayViewModel = capiArticleActivity?.articleViewModelRef
            val state = arrayViewModel?.get()

            // Branches on a nullable Boolean: null means no view model was reachable, not that the
            // user is logged out.
            when (state?.isLoggedIn()) {
                true -> {
                    // The view model is read again through the reference; if it was collected in
                    // between, the pair defaults to FAILED with no statistics, which leads to the
                    // technical-error content.
                    val (dataStatus: DataStatus, giftInfo) = arrayViewModel?.get()?.fetchGiftStatistics()
                        ?: (DataStatus.FAILED to null)

                    when (dataStatus) {
                        // The retry and error binders keep binding and article, so their try-again
                        // button can rerun this whole method.
                        DataStatus.MISSING_INTERNET_CONNECTION -> setupBottomSheetContent(
                            binding, GiftRetryBinder(this, binding, article)
                        )
                        DataStatus.FAILED -> setupBottomSheetContent(binding, GiftErrorBinder(this, binding, article))
                        // UNAUTHORIZED is handled like a logged-out user, showing the no-access
                        // content with a login action.
                        DataStatus.UNAUTHORIZED -> setupBottomSheetContent(binding, AsyncGiftContentSetup(this, arrayViewModel))
                        DataStatus.SUCCESSFUL -> {
                            // A successful status with null statistics changes nothing, leaving
                            // whichever section was visible before.
                            if (giftInfo != null) {
                                // The limit only blocks an article that has not been gifted yet;
                                // with the limit reached but this article already given, the gift
                                // section is still shown.
                                if (giftInfo.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(article.id)) {
                                    setupBottomSheetContent(binding, GiftLimitBinder(giftInfo))
                                } else {
                                    setupGiftContent(binding) { giftContent ->
                                        giftContent.showGiftContent(
                                            giftInfo,
                                            article,
                                            this,
                                            binding,
                                            arrayViewModel,
                                        )
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
                false -> setupBottomSheetContent(binding, AsyncGiftContentSetup(this, arrayViewModel))
                // With no view model, GiftContentSetup shows the technical-error content with a
                // retry button.
                null -> setupBottomSheetContent(binding, GiftContentSetup(this, binding, article))
            }
        }

        /**
         * Fills the call-to-action section synchronously, then makes it the visible section.
         */
        private fun setupBottomSheetContent(binding: BottomSheetDialogBinding, action: (CallToActionBinding) -> Unit) {
            action(binding.bottomSheetDialogContent)
            applyContentVisibility(binding, binding.bottomSheetDialogContent)
        }

        /** Shows only the section matching the given content, or the main content for any other binding */
        private fun applyContentVisibility(binding: BottomSheetDialogBinding, content: ViewBinding) {
            val isCallToAction = content is CallToActionBinding
            val isGift = content is ShareBinding
            // The loading section is shown exactly when the content is neither a
            // CallToActionBinding nor a ShareBinding; each of the other two sections shows only
            // for its own type.
            binding.bottomSheetDialogContentLoading.root.visibility = if (!isCallToAction && !isGift) View.VISIBLE else View.GONE
            binding.bottomSheetDialogContent.root.visibility = if (isCallToAction) View.VISIBLE else View.GONE
            binding.bottomSheetDialogContentGift.root.visibility = if (isGift) View.VISIBLE else View.GONE
        }

        /**
         * Gift counterpart of setupBottomSheetContent: fill first, then switch visibility.
         */
        private fun setupGiftContent(binding: BottomSheetDialogBinding, action: (ShareBinding) -> Unit) {
            action(binding.bottomSheetDialogContentGift)
            applyContentVisibility(binding, binding.bottomSheetDialogContentGift)
        }

    /**
     * Fills the gift section: how many gifts are given of the limit, and the share buttons, which
     * create the gift link (or reuse the article's existing one) and share it.
     */
    private fun ShareBinding.showGiftContent(
        giftInfo: GiftStatistics,
        article: Article,
        fragment: JPBottomSheetDialogFragment,
        binding: BottomSheetDialogBinding,
        reference: WeakReference<ArticleListViewModel>?,
    ) {
        setGiftDescription(giftInfo.giftsGivenWithFallback, giftInfo.giftLimitWithFallback)
        // Every callback swaps sections in place. A backend error becomes a call-to-action
        // variant, and a local error becomes the limit message for LIMIT_REACHED or the
        // technical-error content for any other channel.
        setButtonCallToActions(
            article = article,
            giftToken = giftInfo.getNativeAppTokenHttpUrl(article.id),
            isGiftedLimitReached = giftInfo.hasLimitBeenReached,
            setLoadingVisibility = { LoadingStateAction(fragment, binding)() },
            handleBackendError = { status ->
                when (status) {
                    // Unlike setupAsyncGiftContentWithFallback, any status other than the two
                    // named here, not only FAILED, falls to the technical-error content.
                    DataStatus.MISSING_INTERNET_CONNECTION -> setupBottomSheetContent(binding, GiftRetryBinder(fragment, binding, article))
                    DataStatus.UNAUTHORIZED -> setupBottomSheetContent(binding, AsyncGiftContentSetup(fragment, reference))
                    else -> setupBottomSheetContent(binding, GiftErrorBinder(fragment, binding, article))
                }
            },
            handleLocalError = { channel ->
                if (channel == GiftShareChannel.LIMIT_REACHED) setupBottomSheetContent(binding, GiftLimitBinder(giftInfo))
                else setupBottomSheetContent(binding, GiftContentSetup(fragment, binding, article))
            },
            dismiss = GiftDismissAction(fragment),
        )
    }


    /**
     * These classes implement function types, so each instance is passed where a callback is
     * expected while holding the state that callback needs.
     */
    private class LoadingStateAction(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding
    ) : () -> Unit {
        override fun invoke() = fragment.applyContentVisibility(binding, binding.bottomSheetDialogContentLoading)
    }

    /**
     * Used for a FAILED statistics fetch and for unhandled backend statuses while sharing.
     */
    private class GiftErrorBinder(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding,
        private val article: Article
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftError()
        }

        /**
         * Try again reruns the full login and statistics check instead of only refetching, so a
         * session that became unauthorized meanwhile ends up on the no-access content.
         */
        private fun CallToActionBinding.showGiftError() {
            showGiftTechnicalError(
                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                tryAgain = { fragment.setupAsyncGiftContentWithFallback(binding, article) }
            )
        }
    }

    private class GiftRetryBinder(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding,
        private val article: Article
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftRetry()
        }

        /**
         * Same retry path as GiftErrorBinder, with the missing-connection resources instead of the
         * error description.
         */
        private fun CallToActionBinding.showGiftRetry() {
            setGiftMissingInternetConnectionResources(
                tryAgain = { fragment.setupAsyncGiftContentWithFallback(binding, article) }
            )
        }
    }

    /**
     * Needs only the statistics, for the limit shown in the message; this content offers no retry.
     */
    private class GiftLimitBinder(
        private val statistics: GiftStatistics
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftLimit()
        }

        private fun CallToActionBinding.showGiftLimit() {
            showGiftLimitError(statistics.giftLimitWithFallback)
        }
    }

    private class GiftDismissAction(
        private val fragment: JPBottomSheetDialogFragment
    ) : () -> Unit {

        override fun invoke() = fragment.dismiss()
    }

    private class AsyncGiftContentSetup(
        private val fragment: JPBottomSheetDialogFragment,
        private val reference: WeakReference<ArticleListViewModel>?
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.setupAsyncGiftContent()
        }

        /**
         * Login goes through the view model's auth manager; once the weak reference is cleared,
         * the login action does nothing.
         */
        private fun CallToActionBinding.setupAsyncGiftContent() {
            setNoAccessToGiftResources(
                dismiss = { fragment.dismiss() },
                loginAction = { listener -> reference?.get()?.authManager?.attachActivity(listener) }
            )

            // Visibility depends on a suspending check, so it is resolved in the application scope
            JpApplication.getInstanceOrCreate().getCoroutineScope().launch(Dispatchers.Main) {
                // A cleared view model is read as logged out.
                setNoAccessLoggedInVisibility { reference?.get()?.isLoggedIn() ?: false }
            }
        }
    }

    /**
     * Shows the same technical-error content and retry as GiftErrorBinder; it is used when no view
     * model is reachable and for share-channel failures other than the limit.
     */
    private class GiftContentSetup(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding,
        private val article: Article
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftError()
        }

        /**
         * Retrying here also reruns setupAsyncGiftContentWithFallback, so if the view model is
         * still unreachable the same content returns.
         */
        private fun CallToActionBinding.showGiftError() {
            showGiftTechnicalError(
                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                tryAgain = { fragment.setupAsyncGiftContentWithFallback(binding, article) }
            )
        }
    }
}
