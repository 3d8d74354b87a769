package article.holders

import android.text.method.MovementMethod
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.JPLinkMovementMethod
import app.ui.extractArticleIdOrFallback
import app.ui.findArticleListActivity
import app.ui.openUrl
import app.ui.showArticle
import article.content.Content
import dk.jp.android.features.articleList.ArticleListActivity

/**
 * Base of the rows of ArticleContentAdapter: the adapter creates a holder, hands it the article
 * id, then binds it to one Content.
 */
abstract class ArticleItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Set by the adapter before bind, so rows can read it while binding; null until then.
     */
    private var articleId: String? = null

    /** True between setLoading(true) and setLoading(false); rows set it false when bound. */
    var isLoading = false
        private set

    /** The activity the row is shown in, or null when it is shown elsewhere. */
    val activity: ArticleListActivity?
        get() = itemView.context.findArticleListActivity()

    abstract fun bind(content: Content)

    /** Clears what the row keeps from its last bind, such as a text selection. */
    open fun recycle() {}

    fun setArticleId(id: String?) {
        articleId = id
    }

    fun getContentArticleId(): String? = articleId

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    /**
     * Null when the holder has no adapter position, such as after its item was removed.
     */
    fun getPositionOrNull(): Int? = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }

    /**
     * Links to articles open in the app; other links open in the browser.
     */
    fun createMovementMethod(): MovementMethod = JPLinkMovementMethod.install { url ->
        url?.let {
            // A null id sends the url to openUrl instead of the in-app article screen.
            val id = it.extractArticleIdOrFallback(true)
            if (id != null) itemView.context.showArticle(id) else itemView.context.openUrl(it)
        }
        // Returned for every url, null included, which then opens nothing.
        true
    }
}
