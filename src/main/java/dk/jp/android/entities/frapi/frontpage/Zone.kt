/*
 * Serializable zone holding an article list with its identifier, layout, title, tracking and
 * metadata, all nullable.
 */
package dk.jp.android.entities.frapi.frontpage

import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Zone(
        @SerialName("articles")
        val FRAPIArticles: List<FRAPIArticle>?,
        val identifier: String?,
        val layout: String?,
        val title: String?,
        val tracking: Tracking?,
        val metadata: ZoneMetadata?
)
