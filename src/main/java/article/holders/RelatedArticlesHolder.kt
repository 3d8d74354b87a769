/*
 * Fills a container with one row per related article, marking locked titles and wiring each row to
 * open the article. A row whose URL is already read is greyed at once. Unread rows are remembered
 * by URL through weak references, so onArticleRead can grey them later, and getTrackedUrls reports
 * which URLs are still waiting.
 */
package article.holders

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.net.toUri
import app.readstatus.ReadStatusStore
import app.readstatus.ReadStatusStoreBuilder
import app.ui.applyLockedStateToString
import app.ui.nullIfBlank
import app.ui.openUrl
import app.ui.showArticle
import app.ui2.RelatedArticlesBinding
import app.ui2.TitleViewBinding
import article.content.Content
import article.content.RelatedArticlesContent
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference

class RelatedArticlesHolder(view: View) : ArticleItemHolder(view) {

    val readStatus: ReadStatusStore

    /**
     * Keys are article URLs. get() may return null once a row view has been collected.
     */
    val titleViews = mutableMapOf<String, WeakReference<TextView>>()

    init {
        readStatus = ReadStatusStoreBuilder(itemView.context.applicationContext)
            .build()
    }

    override fun bind(content: Content) {
        setLoading(false)
        val binding = RelatedArticlesBinding.bind(itemView)
        content as RelatedArticlesContent
        // Rows are built only while the container is empty, so binding this holder again keeps the
        // first set of rows.
        if (binding.relatedArticles.childCount == 0) {
            content.articles?.forEach { article ->
                val child = LayoutInflater
                    .from(itemView.context)
                    .inflate(R.layout.article_content_related_row, binding.relatedArticles,
                        false)
                val rowBinding = TitleViewBinding.bind(child)
                rowBinding.title.text = itemView.applyLockedStateToString(
                    article.title, article.locked)
                child.setOnClickListener { clicked ->
                    article.desktopUrl.nullIfBlank()?.also { desktopUrl ->
                        try {
                            val desktopHost = clicked.context.getString(R.string.desktoplink_host)
                            // If the host contains the desktop-link host, ignoring case, the
                            // article opens in-app by article.url. Any other host, or no host,
                            // opens desktopUrl externally. A blank desktopUrl does nothing, and
                            // any exception is swallowed.
                            if (desktopUrl.toUri().host?.let { it.contains(desktopHost, true) } == true) {
                                openArticle(article.url)
                            } else {
                                clicked.context.openUrl(desktopUrl)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                binding.relatedArticles.addView(child)
                val url = article.url
                if (readStatus.isRead(url)) {
                    grayOutTitle(rowBinding.title)
                    // This drops any earlier entry for the same URL, so a read article is no
                    // longer tracked.
                    titleViews.remove(url)?.get()?.also {
                    }
                } else {
                    titleViews[url] = WeakReference(rowBinding.title)
                }
            }
        }
    }

    /**
     * This returns the map's live key set, so later removals show up in it.
     */
    fun getTrackedUrls(): Set<String> =
        titleViews.keys

    fun grayOutTitle(view: TextView) {
        // This is opaque grey in ARGB. The Long literal is converted because it exceeds the Int
        // range.
        view.setTextColor(0xFF888888.toInt())
    }

    fun openArticle(url: String) {
        itemView.context.showArticle(url)
    }

    /**
     * The id must equal the URL used as the key in bind. Untracked ids and collected views are
     * ignored.
     */
    fun onArticleRead(articleId: String) {
        titleViews.remove(articleId)?.get()?.also { view ->
            grayOutTitle(view)
        }
    }
}
