/*
 * Holds an inline article image's small and big variants, its caption and its id, in a form that
 * Firestore, kotlinx.serialization and Java serialization can all read.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.capi.article.image.Image
import kotlinx.serialization.Serializable as KSerializable

@IgnoreExtraProperties
@KSerializable
data class InlineImageItem(
    var small: Image? = null,
    var big: Image? = null,
    var imageCaption: String = "",
    var id: String = ""
) : java.io.Serializable
