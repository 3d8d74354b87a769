/*
 * Holds one quote box's id, source and text, which default to 0 and empty strings when absent.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import java.io.Serializable

@kotlinx.serialization.Serializable
@IgnoreExtraProperties
data class QuoteBoxesItem(
        var id: Int = 0,
        var source: String? = "",
        var text: String? = ""): Serializable {
}
