/*
 * Fills a bottom-sheet dialog with gift-sharing content for an article, driven by gift statistics
 * fetched through the list view model. When statistics arrive, the share view gets a gift count
 * description and button callbacks. Each failing or blocked outcome of those buttons swaps in the
 * call-to-action view with an error, limit or no-access state. Retry actions re-run the whole
 * setup from the start. When statistics are missing, the no-access state is shown directly.
 */
package dk.jp.android.utils

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ui2.BottomSheetDialogBinding
import app.ui2.CallToActionBinding
import app.ui2.ShareBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.getGiftLimitWithFallback
import dk.jp.android.entities.bff.gift.getGiftsGivenWithFallback
import dk.jp.android.entities.bff.gift.getHasLimitBeenReached
import dk.jp.android.entities.bff.gift.getNativeAppTokenHttpUrl
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListViewModel
import dk.watchmedier.mediawatch.R
import app.status.DataStatus
import gift.GiftShareChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.setButtonCallToActions
import ui.setGiftDescription
import ui.setNoAccessLoggedInVisibility
import ui.showGiftLimitError
import ui.showGiftTechnicalError
import ui.showMissingInternetConnection
import ui.showNoAccessToGift
import java.lang.ref.WeakReference

class JPBottomSheetDialogFragment : BottomSheetDialogFragment() {
    var viewModel by CrashLifecycleViewModel<ArticleListViewModel>()

    suspend fun setupAsyncGiftContentWithFallback(binding: BottomSheetDialogBinding, article: Article) {
        // Callbacks stored in the views read the view model through this reference, so if it has
        // been collected, get() yields null and the reading-list and authorization calls are
        // skipped.
        val articleListViewModel = WeakReference(viewModel)
        // Suspends until the statistics are fetched; a null result selects the no-access branch
        // below.
        val statistics = viewModel.fetchGiftStatistics()

        if (statistics != null) {
            // Gifts given and the limit use fallback values, so the description is filled even
            // when the statistics lack those fields.
            showGiftContent(binding) { giftContentBinding ->
                giftContentBinding.setGiftDescription(
                    statistics.getGiftsGivenWithFallback(),
                    statistics.getGiftLimitWithFallback(),
                )

                // The share URL is built per article id from the statistics, and the limit flag
                // lets the buttons reflect an exhausted gift quota.
                giftContentBinding.setButtonCallToActions(
                    article = article,
                    shareArticleUrl = statistics.getNativeAppTokenHttpUrl(articleId = article.id),
                    hasLimitBeenReached = statistics.getHasLimitBeenReached(),
                    onShareButtonClick = { showBottomSheetContent(binding) {} },
                    onGiftButtonClick = { result ->
                        when (result) {
                            // A failed gift request shows a technical error whose retry calls this
                            // method again with the same binding and article, fetching fresh
                            // statistics.
                            DataStatus.FAILED                      -> showBottomSheetContent(binding) { contentBinding ->
                                contentBinding.showGiftTechnicalError(
                                    R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                                ) { setupAsyncGiftContentWithFallback(binding, article) }
                            }
                            // Same retry path as the failure case, but with the missing-connection
                            // message.
                            DataStatus.MISSING_INTERNET_CONNECTION -> showBottomSheetContent(binding) { contentBinding ->
                                contentBinding.showMissingInternetConnection { setupAsyncGiftContentWithFallback(binding, article) }
                            }
                            // Unauthorized offers two actions: dismiss the dialog, or clear the
                            // reading list through the auth manager with the given listener.
                            DataStatus.UNAUTHORIZED                -> showBottomSheetContent(binding) { contentBinding ->
                                contentBinding.showNoAccessToGift(
                                    { dismiss() },
                                    { listener -> articleListViewModel.get()?.authManager?.clearReadingList(listener) },
                                )
                                // Launched on the main dispatcher in the application-wide scope,
                                // so this work is not bound to the fragment's lifecycle. The check
                                // yields false once the view model is gone.
                                JpApplication.getInstanceOrCreate().getCoroutineScope().launch(Dispatchers.Main) {
                                    contentBinding.setNoAccessLoggedInVisibility {
                                        articleListViewModel.get()?.isAuthorizedFlow() == true
                                    }
                                }
                            }
                            else                                   -> Unit
                        }
                    },
                    onUnlockArticleClick = { result ->
                        when (result) {
                            // Only the limit-reached channel shows the limit message. Every other
                            // channel falls through to the technical error with a retry.
                            GiftShareChannel.LIMIT_REACHED -> showBottomSheetContent(binding) { contentBinding ->
                                contentBinding.showGiftLimitError(statistics.getGiftLimitWithFallback())
                            }
                            else                            -> showBottomSheetContent(binding) { contentBinding ->
                                // Retries loading the gift content on demand
                                contentBinding.showGiftTechnicalError(
                                    R.string.bottom_sheet_dialog_fragment_technical_error_gift_description,
                                ) { setupAsyncGiftContentWithFallback(binding, article) }
                            }
                        }
                    },
                    onDialogDismissClick = { dismiss() },
                )
            }
        } else {
            // Without statistics, the gift view is never filled and the user only sees the
            // no-access actions.
            showBottomSheetContent(binding) { contentBinding ->
                contentBinding.showNoAccessToGift(
                    { dismiss() },
                    { listener -> articleListViewModel.get()?.authManager?.clearReadingList(listener) },
                )
            }
        }
    }

    private fun showGiftContent(
        binding: BottomSheetDialogBinding,
        setupContent: (ShareBinding) -> Unit,
    ) {
        // Hands the gift sub-binding to the caller's setup lambda.
        setupContent(binding.bottomSheetDialogContentGift)
    }

    private fun showBottomSheetContent(
        binding: BottomSheetDialogBinding,
        setupContent: (CallToActionBinding) -> Unit,
    ) {
        // Hands the call-to-action sub-binding to the caller's setup lambda.
        setupContent(binding.bottomSheetDialogContent)
    }
}
