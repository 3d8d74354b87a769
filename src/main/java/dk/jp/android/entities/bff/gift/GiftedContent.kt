package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

/**
 * A gift together with its status.
 */
@Serializable
data class GiftedContent(
    val gift: Gift?,
    val status: Status?,
)
