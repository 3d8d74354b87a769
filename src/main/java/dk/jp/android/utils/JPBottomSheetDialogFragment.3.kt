/*
 * Two callable handlers fill a CallToActionBinding for the gift flow of
 * JPBottomSheetDialogFragment. BindContentAction shows the no-access gift content, wiring a
 * dismiss action to the fragment and a collector to the weakly held view model. It then sets the
 * logged-in visibility on the main thread, using gift availability from that view model.
 * FallbackErrorBinder shows a technical-error message whose retry calls the fragment's
 * setupAsyncGiftContentWithFallback again with the stored sheet binding and article.
 */
package dk.jp.android.utils

import app.ui2.BottomSheetDialogBinding
import app.ui2.CallToActionBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListViewModel
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.setNoAccessLoggedInVisibility
import ui.showGiftTechnicalError
import ui.showNoAccessToGift

class JPBottomSheetDialogFragment {

    /**
     * Shows the no-access gift content and updates the logged-in visibility once the gift availability is known.
     */
    class BindContentAction(
        private val fragment: JPBottomSheetDialogFragment,
        private val reference: WeakReference<ArticleListViewModel>
    ) : (CallToActionBinding) -> Unit {
        /**
         * Implementing the function type lets an instance be passed wherever a
         * (CallToActionBinding) -> Unit is expected, and invoking it just delegates to
         * bindContent.
         */
        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            bindContent(bottomSheetDialogContentBinding)
        }

        fun bindContent(bottomSheetDialogContentBinding: CallToActionBinding) {
            showNoAccessToGift(
                bottomSheetDialogContentBinding,
                GiftSheetDismissAction(this.fragment),
                ArticleRefCollector(reference)
            )

            // Uses the application's coroutine scope on Dispatchers.Main, so the visibility update
            // touches the binding's views on the main thread.
            JpApplication.getInstanceOrCreate().getCoroutineScope().launch(Dispatchers.Main) {
                bottomSheetDialogContentBinding.setNoAccessLoggedInVisibility(
                    {
                        // If the view model has been garbage collected, the weak reference yields
                        // null and gift availability is treated as false.
                        reference.get()?.isGiftAvailable() ?: false
                    }
                )
            }
        }
    }

    /**
     * Shows the technical error content with a retry that loads the gift content again.
     */
    class FallbackErrorBinder(
        private val fragment: JPBottomSheetDialogFragment,
        private val sheetBinding: BottomSheetDialogBinding,
        private val article: Article,
    ) : (CallToActionBinding) -> Unit {
        /**
         * Like BindContentAction, this is usable as a plain binding callback and delegates to
         * showErrorContent.
         */
        override fun invoke(bottomSheetDialogContentBinding: CallToActionBinding) {
            showErrorContent(bottomSheetDialogContentBinding)
        }


        fun showErrorContent(bottomSheetDialogContentBinding: CallToActionBinding) {
            bottomSheetDialogContentBinding.showGiftTechnicalError(
                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                {
                    // Retrying re-enters the fragment's gift-loading path with the same sheet
                    // binding and article captured at construction.
                    fragment.setupAsyncGiftContentWithFallback(
                        sheetBinding,
                        article
                    )
                }
            )
        }
    }
}
