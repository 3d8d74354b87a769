/*
 * Shows a bottom sheet whose content callers supply as suspend initializers, stored on the
 * fragment before its view is created. onCreateView inflates the sheet layout and starts one
 * main-dispatcher coroutine for each initializer that is set. After the call-to-action or gift
 * initializer completes, only that section is made visible. setupAsyncGiftContentWithFallback
 * picks between the gift section and the call-to-action section from login state and the fetched
 * gift statistics, and its error screens retry by calling it again. onResume enables the gift
 * section's share buttons from what the hosting activity reports.
 */
package dk.jp.android.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import data.DataStatus
import app.ui2.BottomSheetDialogBinding
import app.ui2.CallToActionBinding
import app.ui2.ShareBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven
import dk.jp.android.entities.capi.article.Article
import extensions.canOpenMessenger
import extensions.canSendEmail
import extensions.canSendSms
import extensions.findArticleListActivity
import extensions.showGenericError
import extensions.showGiftContent
import extensions.showGiftLimitReached
import extensions.showLoginRequired
import extensions.showMissingInternetConnection
import extensions.themeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JPBottomSheetDialogFragment : LockedToPortraitBottomSheetDialogFragment() {

    /**
     * Each initializer is read only in onCreateView, so setting one after the view exists has no
     * effect until the view is created again.
     */
    var bottomSheetContentInitializer: (suspend (CallToActionBinding) -> Unit)? = null
    /**
     * No method here assigns this one, so callers set the property directly.
     */
    var giftContentInitializer: (suspend (ShareBinding) -> Unit)? = null
    var mainContentInitializer: (suspend (BottomSheetDialogBinding) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = BottomSheetDialogBinding.inflate(inflater, container, false)

        binding.dismissButton.setOnClickListener {
            JpApplication.coroutineRunner.runSuspend {
                dismiss()
            }
        }
        // Unlike the two below, this path never calls applyContentVisibility, so section
        // visibility stays as the layout defines it unless the initializer changes it.
        mainContentInitializer?.let { content ->
            binding.root.themeOf.launch(Dispatchers.Main) {
                content(binding)
            }
        }
        // These coroutines run independently, so when both this and the gift initializer are set,
        // whichever finishes last decides which section stays visible.
        bottomSheetContentInitializer?.let { content ->
            binding.root.themeOf.launch(Dispatchers.Main) {
                content(binding.bottomSheetDialogContent)
                applyContentVisibility(binding, binding.bottomSheetDialogContent)
            }
        }
        giftContentInitializer?.let { content ->
            binding.root.themeOf.launch(Dispatchers.Main) {
                content(binding.bottomSheetDialogContentGift)
                applyContentVisibility(binding, binding.bottomSheetDialogContentGift)
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Without a view or a hosting article list activity, the share buttons keep their current
        // enabled state.
        val view = view ?: return
        val capiArticleActivity = view.context.findArticleListActivity() ?: return
        // Binds a fresh binding over the existing view instead of keeping the one from
        // onCreateView.
        val giftContentBinding = BottomSheetDialogBinding.bind(view).bottomSheetDialogContentGift
        giftContentBinding.smsButton.isEnabled = capiArticleActivity.canSendSms
        giftContentBinding.messengerButton.isEnabled = capiArticleActivity.canOpenMessenger
        giftContentBinding.emailButton.isEnabled = capiArticleActivity.canSendEmail
    }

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
            // The state ends up null when there is no activity, no view model reference, or the
            // reference yields null, and that case shows the generic error below.
            val capiArticleActivity = binding.root.context.findArticleListActivity()
            val arrayViewModel = capiArticleActivity?.articleViewModelRef
            val state = arrayViewModel?.get()

            when (state?.isLoggedIn()) {
                true -> {
                    // The view model is read a second time. If it is gone by then, this becomes
                    // FAILED with no gift info.
                    val (dataStatus: DataStatus, giftInfo) = arrayViewModel?.get()?.fetchGiftStatistics()
                        ?: (DataStatus.FAILED to null)

                    when (dataStatus) {
                        DataStatus.MISSING_INTERNET_CONNECTION -> setupBottomSheetContent(
                            binding,
                        ) { bottomSheetDialogContentBinding ->
                            bottomSheetDialogContentBinding.showMissingInternetConnection {
                                // Retrying runs the whole selection again, including the login
                                // check and a new statistics fetch.
                                setupAsyncGiftContentWithFallback(binding, article)
                            }
                        }
                        DataStatus.FAILED -> setupBottomSheetContent(binding) { content ->
                            content.showGenericError { setupAsyncGiftContentWithFallback(binding, article) }
                        }
                        // An unauthorized fetch shows the same login prompt as a logged-out user.
                        DataStatus.UNAUTHORIZED -> setupBottomSheetContent(binding) { content ->
                            content.showLoginRequired(this, arrayViewModel)
                        }
                        DataStatus.SUCCESSFUL -> {
                            if (giftInfo != null) {
                                // The limit screen appears only when the limit is reached and this
                                // article id was not already given. If the limit is not reached,
                                // or the article was already given, the gift section is shown.
                                if (giftInfo.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(article.id)) {
                                    setupBottomSheetContent(binding) { content ->
                                        content.showGiftLimitReached(giftInfo)
                                    }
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
                false -> setupBottomSheetContent(binding) { content ->
                    content.showLoginRequired(this, arrayViewModel)
                }
                null -> setupBottomSheetContent(binding) { content ->
                    content.showGenericError { setupAsyncGiftContentWithFallback(binding, article) }
                }
            }
        }

        /**
         * The action fills the call-to-action views synchronously before the visibility switch, so
         * the section appears already populated.
         */
        private fun setupBottomSheetContent(binding: BottomSheetDialogBinding, action: (CallToActionBinding) -> Unit) {
            action(binding.bottomSheetDialogContent)
            applyContentVisibility(binding, binding.bottomSheetDialogContent)
        }

        /** Shows only the section matching the given content, or the main content for any other binding */
        private fun applyContentVisibility(binding: BottomSheetDialogBinding, content: ViewBinding) {
            // For example, passing bottomSheetDialogContent (a CallToActionBinding) hides
            // mainContent and the gift section and shows only the call-to-action. Any binding of
            // another type shows only mainContent.
            val isCallToAction = content is CallToActionBinding
            val isGift = content is ShareBinding
            binding.mainContent.root.visibility = if (!isCallToAction && !isGift) View.VISIBLE else View.GONE
            binding.bottomSheetDialogContent.root.visibility = if (isCallToAction) View.VISIBLE else View.GONE
            binding.bottomSheetDialogContentGift.root.visibility = if (isGift) View.VISIBLE else View.GONE
        }

        /**
         * Mirrors setupBottomSheetContent for the gift section, hiding mainContent and the
         * call-to-action once the action returns.
         */
        private fun setupGiftContent(binding: BottomSheetDialogBinding, action: (ShareBinding) -> Unit) {
            action(binding.bottomSheetDialogContentGift)
            applyContentVisibility(binding, binding.bottomSheetDialogContentGift)
        }
}
