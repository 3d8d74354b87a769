/*
 * Byline entry for a list of authors, rendered as one joined text, view type 2.
 */
package byline

import dk.jp.android.entities.capi.article.publishData.Author

class AuthorsContent (val authors: List<Author>) : BylineContent {
    override fun getViewType() = 2
}
