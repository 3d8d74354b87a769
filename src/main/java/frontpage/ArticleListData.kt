/*
 * Holds an article list's content items, an item type for given list positions, and optional
 * template metadata.
 */
package frontpage

import dk.jp.android.entities.capi.template.TemplateMetadata
import dk.jp.android.features.articleList.ArticleListContent
import articlelist.ArticleListItemType

class ArticleListData(
  val articleListContent: List<ArticleListContent>,
  val positionTemplates: Map<Int, ArticleListItemType>,
  val metadata: TemplateMetadata?
)
