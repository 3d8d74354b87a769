package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

/**
 * One frontpage as the BFF sends it: its zones in display order, and an optional info ticker.
 */
@Serializable
data class Frontpage(
        val zones: List<Zone> = emptyList(),
        val infoTicker: InfoTicker? = null
)
