/*
 * Holds a video's duration and a map of URLs, which Firestore and kotlinx serialization both store
 * under the "nativeIOSVersion" key rather than "urls".
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import java.io.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable as KSerializable

@IgnoreExtraProperties
@KSerializable
data class Video(
        var duration: String? = null,
        @get:PropertyName("nativeIOSVersion")
        @set:PropertyName("nativeIOSVersion")
        @SerialName("nativeIOSVersion") var urls: Map<String, String>? = null
) : Serializable {

    /**
     * Reads the "iphoneUrl" entry; null when the map is absent or lacks that key.
     */
    val iPhoneUrl: String? get() = urls?.get("iphoneUrl")
}
