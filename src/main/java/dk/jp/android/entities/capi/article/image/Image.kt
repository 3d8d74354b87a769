package dk.jp.android.entities.capi.article.image

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

/**
 ** capi
 **/

@Serializable
@IgnoreExtraProperties
data class Image(
    var url: String = ""
) : java.io.Serializable
