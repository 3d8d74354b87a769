package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

/** Status of a gift. */
@Serializable
data class Status(
    val giftedDate: String?,
    val validationCount: Int?,
    val validationToken: String?,
)
