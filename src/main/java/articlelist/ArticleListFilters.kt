/*
 * Removes, in place, every list entry whose tag equals the given tag.
 */
package articlelist

import dk.jp.android.features.articleList.ArticleListContent

public fun MutableList<ArticleListContent>.removeItemsWithTag(tag: String) {
    removeAll { it.tag == tag }
}
