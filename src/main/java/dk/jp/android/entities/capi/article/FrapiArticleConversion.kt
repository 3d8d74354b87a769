package dk.jp.android.entities.capi.article

import app.ui.nullIfBlank
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.frapi.frontpage.article.Image
import dk.jp.android.entities.frapi.frontpage.article.NativeAppUrls

/**
 * The teaser form of an article, as article lists show it: the frontpage title and teaser when
 * there are any, else the default ones, the primary top image (else the first), and the desktop
 * URL as the link.
 */
fun Article.toFrapiArticle(): FRAPIArticle {
    // First primary top image, else the first one; null or empty topImages leaves image null.
    val topImage = topImages?.firstOrNull { it.primary } ?: topImages?.firstOrNull()
    // A blank frontpage title or teaser falls back to the default one, which may itself be blank
    // or null.
    return FRAPIArticle(
        authors = publishData?.authors?.mapNotNull { it.fullName },
        availableDate = publishedDate,
        expiresDate = null,
        id = id,
        image = topImage?.let { Image(NativeAppUrls(small = it.small?.url, thumb = it.thumb?.url)) },
        kicker = null,
        link = desktopUrl,
        markers = null,
        nativeAppDesign = null,
        relatedArticles = null,
        teaser = teasers?.frontpage?.nullIfBlank() ?: teasers?.default,
        title = titles?.frontpage?.nullIfBlank() ?: titles?.default,
    )
}
