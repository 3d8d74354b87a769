/*
 * Holds two nullable teaser texts under the keys FRONTPAGE and DEFAULT, named alike for kotlinx
 * serialization and Firestore, which skips unknown stored fields.
 */
package dk.jp.android.entities.capi.article.articleLight

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All parameters have defaults, so the class gets the no-argument constructor Firestore needs.
 */
@Serializable
@IgnoreExtraProperties
data class Teaser(
    @SerialName("FRONTPAGE")
    @get:PropertyName("FRONTPAGE")
    @set:PropertyName("FRONTPAGE")
    var frontpage: String? = "",
    @SerialName("DEFAULT")
    @get:PropertyName("DEFAULT")
    @set:PropertyName("DEFAULT")
    var default: String? = ""
) : java.io.Serializable
