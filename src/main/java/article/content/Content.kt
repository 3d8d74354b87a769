package article.content

import app.article2.ArticleContentHtmlParser
import app.podcast.PodcastEpisodeCreator
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.ArticleLight
import dk.jp.android.entities.capi.article.FactsBoxsItem
import dk.jp.android.entities.capi.article.InlineImageItem
import dk.jp.android.entities.capi.article.QuoteBoxesItem
import dk.jp.android.entities.capi.article.ReviewBoxItem
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.imageView.ImageItem
import kotlinx.coroutines.Deferred
import okhttp3.HttpUrl
import org.jsoup.select.Elements

/**
 * One row of an article, as ArticleContentAdapter shows it; viewType picks the row's layout and
 * holder.
 */
sealed class Content(val viewType: Int)

/** Title, time, update note and teaser at the top of the article. */
class ArticleHeaderContent(article: Article) : Content(1) {
    val title: String? = article.titles?.default
    val timestamp: String? = article.publishData?.publishedTimeFormatted
    val updateText: String? = article.updateInfo
    val teaserHtml: String? = article.teasers?.default
}

/** A block of body text, as html. */
class TextContent(val html: String) : Content(2)

/**
 * Its items are rows parsed from the box text, shown nested inside this single row.
 */
class FactBoxContent(val header: String?, val items: List<Content>) : Content(3) {
    companion object {
        /** The box text is parsed like article body text, so it gets the same rows. */
        fun fromItem(item: FactsBoxsItem) = FactBoxContent(
            item.title,
            ArticleContentHtmlParser().parseArticleBody(item.text ?: "", mutableListOf(), null)
        )
    }
}

class QuoteContent(val text: String?, val source: String?) : Content(4) {
    companion object {
        /**
         * Text and source are passed through as they are, nulls and blanks included.
         */
        fun fromItem(item: QuoteBoxesItem) = QuoteContent(item.text, item.source)
    }
}

class RatingContent(val text: String?, val rating: String?) : Content(5) {
    companion object {
        /**
         * A missing rating stays null rather than becoming the text "null".
         */
        fun fromItem(item: ReviewBoxItem) = RatingContent(item.info, item.rating?.toString())
    }
}

/** The article's own video, shown with its top image as thumbnail. */
class ArticleVideoContent(article: Article) : Content(6) {
    val video = article.video
    val topImages = article.topImages
}

/**
 * articles may be null as well as empty.
 */
class RelatedArticlesContent(val articles: List<ArticleLight>?) : Content(7)

/** Html shown in a web view, or a url loaded in it when html is null. */
class WebContent(
    val html: String? = null,
    val isScaleWebContent: Boolean = false,
    val url: String? = null
) : Content(8)

/** An image inside the body text. */
class ImageContent(val image: ImageItem) : Content(9) {
    companion object {
        /**
         * A null item, or one lacking a rendition or caption, leaves the matching ImageItem fields
         * null.
         */
        fun fromInlineImage(item: InlineImageItem?) =
            ImageContent(ImageItem(item?.small?.url, item?.big?.url, item?.imageCaption))

        /**
         * The one url serves as both the small and the big rendition; there is no caption.
         */
        fun fromUrl(url: String) = ImageContent(ImageItem(url, url, null))
    }
}

/**
 * items are the list's jsoup elements; ordered is false unless the caller says otherwise.
 */
class ListContent(val items: Elements, ordered: Boolean = false) : Content(11) {
    val isOrdered = ordered
}

/** Byline and publish time of the article. */
class ArticleMetaContent(val article: Article) : Content(12)

class ArticleTopImageContent(article: Article) : Content(13) {
    val topImages = article.topImages
}

/** A Spreaker episode; retry gives a fresh download when the first one failed. */
class PodcastEpisodeContent(
    val creator: Deferred<PodcastEpisodeCreator?>,
    val retry: () -> Deferred<PodcastEpisodeCreator?>
) : Content(14)

/** A Spreaker show with its episodes; retry gives fresh downloads of each. */
class SpreakerShowContent(
    val episodes: Deferred<SpreakerShowEpisodes?>,
    val show: Deferred<SpreakerShow?>,
    val retry: Pair<() -> Deferred<SpreakerShowEpisodes?>, () -> Deferred<SpreakerShow?>>
) : Content(15)

/** Stands for a block the app can't show: a link to the article on the web. */
class UnsupportedContent(val request: HttpUrl) : Content(16)

/** A video inside the body text: its source, thumbnail image and caption. */
class VideoContent(val src: String, val img: String? = null, val caption: String? = null) : Content(17)

/**
 * Like every row type here, it needs a viewType no other subclass uses, since that number alone
 * picks layout and holder.
 */
class ReadingListControlContent(val imageUrl: String?) : Content(18)

/** The share and gift row under the article. */
class ArticleFooterContent(val article: Article?) : Content(19)
