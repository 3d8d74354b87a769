/*
 * Holds one page of search results, decoded with kotlinx.serialization, with paging fields, the
 * result count and the matched documents.
 */
package dk.jp.android.entities.capi.searchResults

import kotlinx.serialization.Serializable

/**
 * Every field except searchDocs has a default, so input may omit them; searchDocs may be null but
 * has no default.
 */
@Serializable
data class SearchResults(
    val fromDate: String? = null,
    val next: String = "",
    val offset: Int = 0,
    val previous:  String? = null,
    val numFound: Int = 0,
    val toDate: String? = null,
    val query: String = "",
    val rows: Int = 0,
    val locked: String? = null,
    val searchDocs: List<SearchDocsItem>?
)
