package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The frontpage and default variants of an article's titles, under the uppercase keys the content
 * API uses.
 */
@Serializable
@IgnoreExtraProperties
data class Titles(
    @SerialName("FRONTPAGE")
    @get:PropertyName("FRONTPAGE")
    @set:PropertyName("FRONTPAGE")
    var frontpage: String? = "",
    @SerialName("DEFAULT")
    @get:PropertyName("DEFAULT")
    @set:PropertyName("DEFAULT")
    var default: String? = ""
) : java.io.Serializable
