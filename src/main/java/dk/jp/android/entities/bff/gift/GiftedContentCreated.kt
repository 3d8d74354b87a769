package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

/**
 * Result of creating gifted content; [nativeAppTokenUrl] is optional and may be set later.
 */
@Serializable
data class GiftedContentCreated(
    val validationToken: String,
    var nativeAppTokenUrl: String? = null,
)
