/*
 * Binds one FRAPIArticle to a list row and sets up that row's content according to the
 * ArticleListItemType passed to bind. Simple and most-read rows fill their own bindings. Every
 * other type, including a null type, gets background, padding, title, breaking or live markers and
 * cross-published markers. After that, every type loads a thumbnail, gets a click listener and
 * optionally shows read state. The article and type are stored so onViewAttachedToWindow can
 * reload the thumbnail, and clicks go through one throttle held in the companion object and shared
 * by every instance.
 */
package app.articlelist.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import articlelist.ArticleListItemType
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.watchmedier.mediawatch.R
import app.ui2.PublishDateTitleBinding
import app.ui2.RankedArticleBinding
import app.ui.CodeThrottle
import app.ui.applyLockedState
import app.ui.loadImage
import app.ui.nullIfBlank
import app.ui.showArticle
import app.ui.openUrl
import app.ui.setAnimatedDrawable
import app.readstatus.ReadStatusStoreBuilder
import viewholders.BaseViewHolder

/**
 * Holder for article entries from a FRAPI frontpage. Handles both the top article and "regular"
 * ones
 */
class FRAPIArticleHolder(view: View, private val showReadStatus: Boolean = true) : BaseViewHolder(view), View.OnAttachStateChangeListener {
    /**
     * Null until the first bind; onViewAttachedToWindow reads it together with articleType to
     * reload the thumbnail for the most recently bound article.
     */
    var article: FRAPIArticle? = null
    var articleType: ArticleListItemType? = null

    companion object {
        /**
         * Lives in the companion object, so all holders share one throttle and one row's click can
         * hold back a click on another row.
         */
        private var throttle = CodeThrottle(800)

        private fun loadThumbnail(article: FRAPIArticle, iv: ImageView, holder: FRAPIArticleHolder, thumbnailUrl: String?) {
            // The ratio is null when aspectWidth is missing, which selects the default
            // placeholder. A missing height divides by 0F and gives a non-finite value that
            // matches no case. For example, 1200 by 900 gives 1.3333334F and picks the 4x3
            // placeholder.
            val ratio = (article.image?.nativeAppUrls?.aspectWidth?.toFloat()
                    ?.div(article.image?.nativeAppUrls?.aspectHeight?.toFloat() ?: 0F))

            // Matching uses exact float equality, so only ratios that compute to exactly these
            // float values get a specific placeholder.
            val placeHolder = when (ratio) {
                1F -> R.drawable.image_placeholder_1x1
                1.3333334F -> R.drawable.image_placeholder_4x3
                1.6666666F -> R.drawable.image_placeholder_5x3
                else -> R.drawable.image_placeholder_default
            }

            // A null or blank URL hides the image view instead of showing a placeholder.
            if (thumbnailUrl != null && !thumbnailUrl.isBlank()) {
                iv.visibility = View.VISIBLE
                iv.loadImage(
                        thumbnailUrl,
                        false,
                        placeHolder
                )
            } else {
                iv.visibility = View.GONE
            }

            // The video indicator is hidden on every call when the layout has one, whatever the
            // URL was.
            holder.itemView.findViewById<ImageView>(R.id.video_indicator)?.let { it.visibility = View.GONE }
        }

        /**
         * Method that opens an article either by its ID in the app, or by its url depending
         * on the article object
         *
         * @param external: Whether the article should be opened externally
         * @param articleUrl: The url of the article
         * @param articleId: The ID of the article
         */
        private fun openArticle(external: Boolean, articleUrl: String?, articleId: Int?, holder: FRAPIArticleHolder, view: View) {
            // Both branches run inside the shared throttle's withThreshold block.
            throttle.withThreshold {
                // An external article with a null URL opens nothing; it never falls back to the
                // in-app id.
                if (external) {
                    when {
                        articleUrl != null -> holder.itemView.context.openUrl(articleUrl)
                    }
                } else {
                    when {
                        // In-app opening passes the numeric id as a string; a null id does
                        // nothing.
                        articleId != null -> holder.itemView.context.showArticle(articleId.toString())
                    }
                }
            }
        }
    }

    /**
     * Built once per holder from the application context and queried on each bind.
     */
    private val readStatus = ReadStatusStoreBuilder(itemView.context.applicationContext).build()

    fun bind(article: FRAPIArticle, articleType: ArticleListItemType?) {
        this.article = article
        this.articleType = articleType

        val articleId = article.id
        val articleUrl = article.link
        // A null markers object counts as not subscriber-only.
        val disabled = article.markers?.forSubscribers == true
        val enableExtraPaddingBeforeZoneHeader = article.enableExtraPaddingBeforeZoneHeader
        val openExternal = article.openExternally()

        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        when (articleType) {
            ArticleListItemType.SIMPLE_FRAPI_ARTICLE -> {
                val publishDateTitleBinding = PublishDateTitleBinding.bind(itemView)
                // The kicker is trimmed and followed by one space, but only when it is not blank.
                // For example, kicker " Analyse " and title "Rente" give "Analyse Rente", while a
                // blank kicker adds nothing.
                val title = article.title?.trim()?.toString().orEmpty()
                val kicker = article.kicker?.trim()?.toString()?.nullIfBlank()?.plus(" ").orEmpty()
                publishDateTitleBinding.tvPublishDate.text = article.time
                tvTitle.text = kicker + title

            }
            ArticleListItemType.MOST_READ_FRAPI_ARTICLE -> {
                val rankedArticleBinding = RankedArticleBinding.bind(itemView)
                // A missing ranking sets the rank text to null.
                rankedArticleBinding.rank.text = article.mostReadRanking?.toString()
                rankedArticleBinding.tvPublishDateRelative.text = article.relativeTime
                tvTitle.text = article.styledTitle
            }
            else -> {
                // Handles the top article, regular articles and a null type.
                val breakingMarker = itemView.findViewById<View>(R.id.include_breaking_marker)
                val liveMarker = itemView.findViewById<View>(R.id.include_live_marker)
                val crossPublishedMarker =
                        itemView.findViewById<View>(R.id.include_crosspublished_markers)
                val externalLinkWatchMedierIcon = itemView.findViewById<TextView>(R.id.tv_watchmarker)
                val externalLinkFinansBox =
                        itemView.findViewById<CardView>(R.id.cv_finansmarker)
                val finansExternalLinkIcon =
                        itemView.findViewById<ImageView>(R.id.iv_finans_external_link)
                val externalLinkFinansIcon =
                        itemView
                                .findViewById<ImageView>(R.id.iv_external_link)

                // When the flag is set, the bottom padding becomes twice padding_top_bottom; left,
                // top and right keep their current values.
                if (enableExtraPaddingBeforeZoneHeader) {
                    itemView.setPadding(
                            itemView.paddingLeft,
                            itemView.paddingTop,
                            itemView.paddingRight,
                            itemView.resources.getDimensionPixelSize(R.dimen.padding_top_bottom) * 2
                    )
                }

                itemView.setBackgroundColor(article.getBackgroundColor())

                // The top article shows the styled title directly, while other types go through
                // applyLockedState with the subscriber-only flag.
                tvTitle?.text = if (articleType == ArticleListItemType.TOP_FRAPI_ARTICLE) article.styledTitle
                else {
                    itemView.applyLockedState(
                            article.styledTitle,
                            disabled,
                            articleType == ArticleListItemType.SIMPLE_FRAPI_ARTICLE
                    )
                }
                // Breaking news wins over live blog. When markers is null, neither marker shows.
                article.markers.let { markers ->
                    if (markers?.breakingNews == true) {
                        breakingMarker.visibility = View.VISIBLE
                        breakingMarker.findViewById<ImageView>(R.id.breaking_animation)?.let {
                            it.setAnimatedDrawable(R.drawable.anim_marker_breaking)
                        }
                        liveMarker.visibility = View.GONE
                    } else if (markers?.liveBlog == true) {
                        breakingMarker.visibility = View.GONE
                        liveMarker.visibility = View.VISIBLE
                        liveMarker.findViewById<ImageView>(R.id.live_animation)?.let {
                            it.setAnimatedDrawable(R.drawable.anim_marker_live)
                        }
                    } else {
                        breakingMarker.visibility = View.GONE
                        liveMarker.visibility = View.GONE
                    }
                }

                // The Finans box appears only when the content source is Finans and the article
                // also opens externally. Otherwise a non-blank watchMedierName shows its name with
                // the iv_external_link icon, and with neither, every cross-published view is
                // hidden.
                if (article.markers?.contentSourceFinans == true && openExternal) {
                    crossPublishedMarker.visibility = View.VISIBLE
                    externalLinkFinansIcon.visibility = View.GONE
                    externalLinkFinansBox.visibility = View.VISIBLE
                    finansExternalLinkIcon.visibility =
                            View.VISIBLE
                    externalLinkWatchMedierIcon.visibility = View.GONE
                } else if (!article.markers?.watchMedierName.isNullOrBlank()) {
                    crossPublishedMarker.visibility = View.VISIBLE
                    externalLinkFinansIcon.visibility = View.VISIBLE
                    externalLinkFinansBox.visibility = View.GONE
                    finansExternalLinkIcon.visibility =
                            View.GONE
                    externalLinkWatchMedierIcon.visibility = View.VISIBLE
                    externalLinkWatchMedierIcon.text = article.markers?.watchMedierName
                } else {
                    crossPublishedMarker.visibility = View.GONE
                    externalLinkFinansIcon.visibility = View.GONE
                    externalLinkFinansBox.visibility = View.GONE
                    finansExternalLinkIcon.visibility =
                            View.GONE
                    externalLinkWatchMedierIcon.visibility = View.GONE
                }
            }
        }

        // Runs for every item type after the type-specific setup.
        updateThumbnail(article, articleType)

        // The listener captures the id, URL and external flag from this bind; each later bind
        // replaces it.
        itemView.setOnClickListener { it: View ->
            openArticle(
                    openExternal,
                    articleUrl,
                    articleId,
                    this,
                    it
            )
        }

        // isActivated on the title is only set when read status is enabled and the article has an
        // id.
        if (showReadStatus && articleId != null) {

            val isArticleRead = readStatus.isRead(articleId.toString())
            tvTitle?.isActivated = isArticleRead

        }
    }

    /**
     * Rows without img_thumb are skipped. The top article uses the small image URL and all other
     * types use the thumb URL.
     */
    private fun updateThumbnail(article: FRAPIArticle, articleType: ArticleListItemType?) {
        itemView.findViewById<ImageView>(R.id.img_thumb)?.let { img ->
            val url = when (articleType) {
                ArticleListItemType.TOP_FRAPI_ARTICLE -> article.image?.nativeAppUrls?.small
                else -> article.image?.nativeAppUrls?.thumb
            }
            loadThumbnail(article, img, this, url)
        }
    }

    /**
     * Reloads the thumbnail for the last bound article and type; before any bind, article is null
     * and nothing happens.
     */
    override fun onViewAttachedToWindow(v: View) {
        article?.let { a -> updateThumbnail(a, articleType) }
    }

    /**
     * Detaching needs no cleanup here.
     */
    override fun onViewDetachedFromWindow(v: View) {
    }
}
