package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * Colour strings a teaser is drawn with; each may be missing.
 */
@Serializable
data class NativeAppDesign(
    val backgroundColor: String? = null,
    val kickerFontColor: String? = null,
    val titleFontColor: String? = null
)
