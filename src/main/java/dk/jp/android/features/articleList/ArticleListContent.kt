/*
 * Serializable, subclassable article-list content holding an optional tag, null unless given.
 */
package dk.jp.android.features.articleList

import kotlinx.serialization.Serializable

@Serializable
open class ArticleListContent(
    val tag: String? = null,
)
