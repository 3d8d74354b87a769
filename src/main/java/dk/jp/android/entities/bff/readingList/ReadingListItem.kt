/*
 * Serializable record pairing a saved article with when it was saved, in milliseconds since the
 * epoch.
 */
package dk.jp.android.entities.bff.readingList

import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import kotlinx.serialization.Serializable

@Serializable
data class ReadingListItem(
    val frapiArticle: FRAPIArticle,
    val savedTimeInMillisecondsSinceEpoch: Long,
)
