/*
 * Holds a partner's text and two image URLs, any of which may be null; Firestore fields that have
 * no matching property here are ignored.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable as KSerializable

@IgnoreExtraProperties
@KSerializable
data class Partner(
    var imageUrl: String? = null,
    var partnerText: String? = null,
    var frontpageImageUrl: String? = null
) : java.io.Serializable
