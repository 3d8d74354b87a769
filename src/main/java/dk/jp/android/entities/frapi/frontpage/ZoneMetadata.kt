package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

/**
 * Colours of a zone's header, as colour strings; a missing colour leaves the theme colour in place.
 */
@Serializable
data class ZoneMetadata(
        val headerColor: String? = null,
        val headerFontColor: String? = null
)
