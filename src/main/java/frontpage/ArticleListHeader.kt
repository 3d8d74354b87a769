/*
 * A header entry for an article list, set by a string resource and/or text, with optional click
 * action and zone metadata.
 */
package frontpage

import androidx.annotation.StringRes
import dk.jp.android.entities.frapi.frontpage.ZoneMetadata
import dk.jp.android.features.articleList.ArticleListContent
import app.ui.nullIfBlank

class ArticleListHeader(
  @StringRes val headerStringRes: Int?,
  headerText: String?,
  tag: String? = null,
  val onClick: (() -> Unit)? = null,
  val zoneMetadata: ZoneMetadata? = null
) : ArticleListContent(tag) {
  /**
   * Header text passes through nullIfBlank before it is stored; the raw constructor value is not
   * kept.
   */
  val headerText = headerText?.nullIfBlank()
}
