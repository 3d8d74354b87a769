/*
 * Serializable holder of two nullable strings, defaulting to empty, that Firestore maps while
 * ignoring extra fields.
 */
package dk.jp.android.entities.capi.menu

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class DefaultStartPages(
    var unauthorized: String? = "",
    var authorized: String? = ""
)
