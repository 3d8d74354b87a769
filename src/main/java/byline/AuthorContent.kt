/*
 * Byline entry for one author, rendered by the complex holder as view type 1.
 */
package byline

import dk.jp.android.entities.capi.article.publishData.Author

class AuthorContent (val author: Author) : BylineContent {
    override fun getViewType() = 1
}
