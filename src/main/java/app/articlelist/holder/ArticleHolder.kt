/*
 * Binds one Article to a list row: it picks the title and teaser, applies locked-state styling by
 * item type, and fills in the publish time, section name, thumbnail and read state. bind stores
 * the article and view type in fields that setupThumbnail and the companion's loadThumbnail read
 * afterwards, so bind must run first. Views are looked up by id on each bind and any of them may
 * be absent from a layout, hence the null-safe calls. Clicks pass through one throttle shared in
 * the companion object.
 */
package app.articlelist.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.HtmlCompat
import app.ui.CodeThrottle
import app.ui.applyLockedState
import app.ui.applyLockedStateToString
import app.ui.isLocked
import app.ui.loadImage
import app.ui.nullIfBlank
import app.ui.showArticle
import app.ui.trimSpanned
import articlelist.ArticleListItemType
import dk.jp.android.entities.capi.article.Article
import dk.watchmedier.mediawatch.R
import app.readstatus.ReadStatusStoreBuilder
import viewholders.BaseViewHolder

class ArticleHolder(view: View, private val showReadStatus: Boolean = true) : BaseViewHolder(view) {

    /**
     * Built from the application context and consulted only when showReadStatus is true.
     */
    private val readingList = ReadStatusStoreBuilder(itemView.context.applicationContext).build()

    /**
     * Set by bind and read later by setupThumbnail and loadThumbnail, so these stay null until the
     * first bind.
     */
    private var article: Article? = null
    private var viewType: ArticleListItemType? = null

    fun bind(article: Article, viewType: ArticleListItemType?) {
        this.article = article
        this.viewType = viewType
        // Prefers the frontpage title and falls back to the default one through the elvis
        // operator.
        var title: CharSequence? = article.titles?.frontpage?.nullIfBlank() ?: article.titles?.default?.nullIfBlank()
        // Falls back to the default teaser when the frontpage teaser is blank
        val teaser = HtmlCompat.fromHtml(article.teasers?.frontpage?.nullIfBlank() ?: "", 0).trimSpanned()
                .takeIf { !it.isBlank() }
                ?: HtmlCompat.fromHtml(article.teasers?.default?.nullIfBlank() ?: "", 0).trimSpanned()

        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvTeaser = itemView.findViewById<TextView>(R.id.tv_teaser)
        val tvSectionName = itemView.findViewById<TextView>(R.id.tv_section_name)
        val tvPublishedDate = itemView.findViewById<TextView>(R.id.tv_publish_date)
        val ivSectionNameFinans = itemView.findViewById<ImageView>(R.id.iv_section_name_finans)
        val sectionNameVisible = itemView.resources.getBoolean(R.bool.section_name_visible_on_list)

        // SIMPLE_ARTICLE rows show the plain time, and every other type, including a null type,
        // shows the relative time.
        tvPublishedDate?.text =
                if (viewType == ArticleListItemType.SIMPLE_ARTICLE) article.time else article.relativeTime

        if (tvTitle != null) {
            // Top articles skip locked styling on the title because they get it on the teaser
            // instead; the last argument is true only for SIMPLE_ARTICLE.
            if (viewType != ArticleListItemType.TOP_ARTICLE) {
                title = itemView.applyLockedStateToString(
                    title?.toString(), article.isLocked(), viewType == ArticleListItemType.SIMPLE_ARTICLE
                )
            }
            tvTitle.text = title
        }
        var articleTeaser: CharSequence? = teaser

        if (tvTeaser != null) {
            if (viewType == ArticleListItemType.TOP_ARTICLE) {
                articleTeaser = itemView.applyLockedState(
                    teaser, article.isLocked(), viewType == ArticleListItemType.SIMPLE_ARTICLE
                )
            }
            // Locked top articles keep the teaser visible even when it is blank
            val hideTeaser = articleTeaser.isNullOrBlank() &&
                    (viewType != ArticleListItemType.TOP_ARTICLE || !article.isLocked())
            // For example, a blank teaser on a non-top article gives GONE, while the same blank
            // teaser on a locked top article stays VISIBLE.
            tvTeaser.visibility = if (hideTeaser) View.GONE else View.VISIBLE
            tvTeaser.text = articleTeaser
        }

        // When the resource flag is false these views are left untouched, so they keep whatever
        // the layout or an earlier bind set.
        if (sectionNameVisible) {
            tvSectionName?.text = article.displaySectionName
            if (article.isCrossPublishedFinans) {
                // INVISIBLE rather than GONE keeps the text's space, so the Finans icon takes its
                // place without shifting the row.
                tvSectionName?.visibility = View.INVISIBLE
                ivSectionNameFinans?.visibility = View.VISIBLE
            } else {
                tvSectionName?.visibility = View.VISIBLE
                ivSectionNameFinans?.visibility = View.INVISIBLE
            }
        }

        setupThumbnail()
        // The listener is set again on every bind so that a recycled row opens the article it
        // shows now.
        itemView.setOnClickListener { v ->
            onItemClick(this, article, v)
        }

        if (showReadStatus) {
            val articleId = article.id.toString()
            val isRead = readingList.isRead(articleId)
            // isActivated lets state-dependent styling on the title and teaser mark read articles.
            tvTitle?.isActivated = isRead
            tvTeaser?.isActivated = isRead
        }
    }

    private fun setupThumbnail() {
        val ivImage = itemView.findViewById<ImageView>(R.id.img_thumb)
        val videoPreviewIndicator = itemView.findViewById<ImageView>(R.id.video_indicator)
        // Uses the first top image, the small variant for TOP_ARTICLE and the thumb variant
        // otherwise; with no images the URL is null.
        ivImage?.let { ArticleHolder.loadThumbnail(this, it, videoPreviewIndicator, article?.topImages?.firstOrNull()?.let { img ->
            if (viewType == ArticleListItemType.TOP_ARTICLE) {
                img.small
            } else {
                img.thumb
            }
        }?.url) }
    }

    companion object {
        /**
         * One instance is shared by every ArticleHolder, so taps on different rows are throttled
         * together.
         */
        private val clickDebouncer = CodeThrottle(800)

        private fun loadThumbnail(
            articleHolder: ArticleHolder, ivThumb: ImageView, videoPreviewIndicator: ImageView?,
            url: String?
        ) {
            val videoPreviewUrl = articleHolder.article?.video?.iPhoneUrl

            // Reset to VISIBLE first because a recycled row may have been hidden by an earlier
            // bind.
            ivThumb.visibility = View.VISIBLE
            // The image URL wins, then a video preview placeholder, and with neither the thumbnail
            // is hidden. The indicator below depends only on the video URL.
            if (url != null && !url.isBlank()) {
                ivThumb.loadImage(url)
            } else if (videoPreviewUrl != null && !videoPreviewUrl.isBlank()) {
                val placeholder = AppCompatResources.getDrawable(articleHolder.itemView.context, R.drawable.video_preview_empty)
                placeholder?.let {
                    ivThumb.setImageDrawable(it)
                }
            } else {
                ivThumb.visibility = View.GONE
            }

            videoPreviewIndicator?.visibility =
                    if (videoPreviewUrl != null && !videoPreviewUrl.isBlank()) View.VISIBLE else View.GONE
        }

        private fun onItemClick(holder: ArticleHolder, article: Article, view: View) {
            clickDebouncer.withThreshold { holder.itemView.context.showArticle(article.id.toString()) }
        }
    }
}
