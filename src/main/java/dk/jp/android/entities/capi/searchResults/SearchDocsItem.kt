/*
 * Holds one search hit decoded by kotlinx.serialization with all fields optional, and derives a
 * display date and an article id from it.
 */
package dk.jp.android.entities.capi.searchResults

import app.ui.extractContentArticleId
import app.ui.formatRelativeDate
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class SearchDocsItem(
    var publishEpoch: Long? = null,
    var publishInfo: String? = null,
    var homeSectionName: String? = null,
    var title: String? = null,
    var locked: Boolean? = false,
    var url: String? = null,
    var teaser: String? = null
) {
    val relativeDate: String?
        get() {
            // Date(Long) reads the epoch as milliseconds; a null epoch yields null.
            return this.publishEpoch?.let { Date(it).formatRelativeDate() }
        }

    val articleId: String?
        get() {
            // A null url yields null.
            if (url!=null) return url!!.extractContentArticleId()
            else return null
        }
}
