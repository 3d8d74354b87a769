/*
 * Serializable gift limit, counts and gifted content; every field may be null.
 */
package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

@Serializable
data class GiftStatistics(
    val giftLimit: Int?,
    val giftedContent: List<GiftedContent>?,
    val giftsAvailable: Int?,
    val giftsGiven: Int?,
)
