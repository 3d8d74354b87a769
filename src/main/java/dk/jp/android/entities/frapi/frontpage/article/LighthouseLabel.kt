package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * The label of a lighthouse teaser; the app reads none of its fields.
 */
@Serializable
class LighthouseLabel
