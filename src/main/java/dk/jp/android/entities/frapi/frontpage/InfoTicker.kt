/*
 * Serializable holder for one nullable text content value.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

@Serializable
data class InfoTicker(
        val content: String?
)
