/*
 * Holds one block element's url and lastModified text, read from Firestore or serialized data.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class ElementsItem(var lastModified: String? = "", var url: String? = null)
