/*
 * Binds the footer of an article that offers a share action and, for some locked articles, a gift
 * action. bind stores the article, builds a plain-text ACTION_SEND intent, wires the share click
 * area and sets gift visibility from a config flag, the article's locked state and its
 * light-access flag. Both clicks launch on the application's coroutine scope. A share failure is
 * logged to Crashlytics and shown as a technical-error bottom sheet whose retry runs the share
 * again. The gift click reads the article stored by bind, so bind must run before it can open the
 * gift sheet.
 */
package article.holders

import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import config.AppConfig
import article.content.ArticleFooterContent
import article.content.Content
import app.ui2.GiftShareBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.ui.findArticleListActivity
import app.ui.setTechnicalErrorResources
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ArticleContentShareGiftHolder(
        view: View) : ArticleItemHolder(view) {

    private val binding = GiftShareBinding.bind(itemView)

    /**
     * Holds the most recently bound article; the gift click reads it later, so a recycled holder
     * acts on whatever was bound last.
     */
    private var article: Article? = null

    override fun bind(content: Content) {

        // Non-footer content, or a footer without an article, returns early and leaves the
        // previous listeners, article and visibility in place.
        val articleContent = (content as? ArticleFooterContent) ?: return
        val article = articleContent.article ?: return

        this.article = article

        // Get info from article
        val showGiftCard = AppConfig.show_article_content_gift_if_article_supports_it
                && article.locked == true
                && !article.articleIsNeedingLightAccess

        // Built once per bind and captured by the click listener; the subject is null when the
        // article has no default title.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, article.titles?.default?.trim()?.toString())
        share.putExtra(Intent.EXTRA_TEXT, article.desktopUrl)

        binding.shareClickArea.setOnClickListener { clickArea ->
            onShareClick(share, clickArea)
        }

        handleGiftVisibility(binding, showGiftCard)
    }

    private fun handleGiftVisibility(
            binding: GiftShareBinding,
            shouldBeVisible: Boolean) {

        // Set even when the gift views are hidden; with shouldBeVisible false the click only
        // resumes and shows nothing.
        binding.giftClickArea.setOnClickListener { view ->
            onGiftClick(shouldBeVisible, view)
        }

        binding.clGift.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
        binding.giftClickArea.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
        binding.giftDivider.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
        binding.tvGiftSubtitle.visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
    }

    private fun shareClickListener(
            view: View,
            share: Intent) {
        // If the view's context does not resolve to an ArticleListActivity, the click does
        // nothing.
        view.context.findArticleListActivity()?.let { activity ->
            try {
                activity.startActivity(share)
            } catch (e: Exception) {
                JPLog.e(Firebase.crashlytics, "ArticleContentShareGiftHolder", e)

                // The retry calls this method again, so each further failure logs again and opens
                // another error sheet.
                activity.showShareGiftTechnicalErrorBottomSheetDialogFragment(
                        descriptionResource = R.string.bottom_sheet_dialog_fragment_technical_error_share_description,
                        tryAgain = {
                            shareClickListener(view, share)
                        }
                )
            }
        }
    }

    private fun ArticleListActivity.showShareGiftTechnicalErrorBottomSheetDialogFragment(
            @StringRes descriptionResource: Int,
            tryAgain: suspend () -> Unit) {

        val fragment = JPBottomSheetDialogFragment()
        // Runs when the sheet builds its content; dismiss closes this same fragment instance.
        fragment.bottomSheetContentInitializer = {
            it.setTechnicalErrorResources(
                    descriptionResource,
                    tryAgain = { tryAgain() },
                    dismiss = { fragment.dismiss() },
            )
        }

        fragment.showNow(supportFragmentManager, null)
    }

    private fun onShareClick(
            share: Intent,
            view: View) {
        // Uses the application-wide scope, so the launched work is not tied to this holder's
        // lifetime.
        JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
            shareClickListener(view, share)
        }
    }

    private fun onGiftClick(
            shouldBeVisible: Boolean,
            view: View) {

        JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
            openGiftBottomSheetDialogFragment(view, shouldBeVisible)
        }
    }

    /**
     * coroutineScope waits for the inner launch, and every exit path resumes the continuation
     * exactly once, so the call returns only after the main-thread work ends.
     */
    private suspend fun openGiftBottomSheetDialogFragment(
            view: View,
            shouldBeVisible: Boolean) = coroutineScope {
        // Suspends until the main-thread work below has finished
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                if (shouldBeVisible) {
                    val articleListActivity = view.context.findArticleListActivity()
                    if (articleListActivity == null) {
                        continuation.resume(Unit)
                        return@launch
                    }
                    // Copied to a local value so the mutable property can be smart-cast and cannot
                    // change underneath the initializer.
                    val giftArticle = article
                    if (giftArticle == null) {
                        continuation.resume(Unit)
                        return@launch
                    }
                    val bottomSheetDialogFragment = JPBottomSheetDialogFragment()
                    bottomSheetDialogFragment.mainContentInitializer = {
                        bottomSheetDialogFragment.setupAsyncGiftContentWithFallback(
                                it,
                                giftArticle)
                    }
                    bottomSheetDialogFragment.showNow(articleListActivity.supportFragmentManager, null)
                }
                continuation.resume(Unit)
            }
        }
    }
}
