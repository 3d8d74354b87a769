package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * A teaser's related article; the app reads none of its fields.
 */
@Serializable
class RelatedArticle
