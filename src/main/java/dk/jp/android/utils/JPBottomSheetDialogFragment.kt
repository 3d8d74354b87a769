package dk.jp.android.utils

import ui.setNoAccessLoggedInVisibility
import ui.showGiftLimitError
import ui.showGiftTechnicalError
import ui.showMissingInternetConnection
import ui.showNoAccessToGift
import app.ui2.BottomSheetDialogBinding
import app.ui2.CallToActionBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.getGiftLimitWithFallback
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListViewModel
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JPBottomSheetDialogFragment {

    private class LoadingStateAction(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding
    ) : () -> Unit {
        /**
         * Makes the loading view the visible content through applyContentVisibility.
         */
        override fun invoke() = fragment.applyContentVisibility(binding, binding.bottomSheetDialogContentLoading)
    }

    private class GiftErrorBinder(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding,
        private val article: Article
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftError()
        }

        private fun CallToActionBinding.showGiftError() {
            // Retry sends the whole sheet back through setupAsyncGiftContentWithFallback with the
            // same binding and article, so the state is rebuilt from scratch rather than patched
            // in place.
            showGiftTechnicalError(
                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                onRetry = { fragment.setupAsyncGiftContentWithFallback(binding, article) }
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

        private fun CallToActionBinding.showGiftRetry() {
            // Same retry path as the technical error; only the message shown differs.
            showMissingInternetConnection(
                onRetry = { fragment.setupAsyncGiftContentWithFallback(binding, article) }
            )
        }
    }

    private class GiftLimitBinder(
        private val statistics: GiftStatistics
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftLimit()
        }

        private fun CallToActionBinding.showGiftLimit() {
            // The limit comes from getGiftLimitWithFallback, so the message still has a number
            // when the statistics do not carry one.
            showGiftLimitError(statistics.getGiftLimitWithFallback())
        }
    }

    private class GiftDismissAction(
        private val fragment: JPBottomSheetDialogFragment
    ) : () -> Unit {

        /**
         * Closes the whole sheet; the gift content holds no state that needs saving first.
         */
        override fun invoke() = fragment.dismiss()
    }

    private class AsyncGiftContentSetup(
        private val fragment: JPBottomSheetDialogFragment,
        private val reference: WeakReference<ArticleListViewModel>
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.setupAsyncGiftContent()
        }

        private fun CallToActionBinding.setupAsyncGiftContent() {
            showNoAccessToGift(
                onClosedClick = { fragment.dismiss() },
                addLoginChangedListener = { listener -> reference.get()?.authManager?.addListener(listener) }
            )

            // Visibility depends on a suspending check, so it is resolved in the application scope
            JpApplication.instance.coroutineScope.launch(Dispatchers.Main) {
                // Runs on the main dispatcher because it changes view visibility. If the view
                // model has been collected, the lambda yields false rather than throwing.
                setNoAccessLoggedInVisibility { reference.get()?.isGiftAvailable() ?: false }
            }
        }
    }

    /**
     * Its behaviour is the same as GiftErrorBinder: it shows the technical gift error with the
     * same text and retry.
     */
    private class GiftContentSetup(
        private val fragment: JPBottomSheetDialogFragment,
        private val binding: BottomSheetDialogBinding,
        private val article: Article
    ) : (CallToActionBinding) -> Unit {

        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftError()
        }

        private fun CallToActionBinding.showGiftError() {
            showGiftTechnicalError(
                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                onRetry = { fragment.setupAsyncGiftContentWithFallback(binding, article) }
            )
        }
    }
}
