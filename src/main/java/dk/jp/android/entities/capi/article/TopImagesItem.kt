/*
 * Holds one top image of an article as big, small and thumb image variants, with a caption, id and
 * primary flag, mapped by Firestore and kotlinx serialization.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

/**
 * Every property has a default, so Firestore can build it through the no-argument constructor, and
 * document fields without a matching property are ignored.
 */
@IgnoreExtraProperties
@KSerializable
data class TopImagesItem(
        var big: dk.jp.android.entities.capi.article.image.Image? = null,
        var small: dk.jp.android.entities.capi.article.image.Image? = null,
        var imageCaption: String? = null,
        var thumb: dk.jp.android.entities.capi.article.image.Image? = null,
        var id: String? = null,
        var primary: Boolean = false

) : Serializable
