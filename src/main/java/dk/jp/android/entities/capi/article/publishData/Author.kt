package dk.jp.android.entities.capi.article.publishData

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

/**
 ** capiAuthor
 **/

@Serializable
@IgnoreExtraProperties
data class Author(
    var fullName: String? = "",
    var imageUrl: String? = "",
    var email: String? = "",
    var title: String? = "",
) : java.io.Serializable
