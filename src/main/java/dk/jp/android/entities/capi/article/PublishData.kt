/*
 * Carries an article's authors and publish-time strings; every field defaults to null, so partial
 * data still deserializes.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.capi.article.publishData.Author
import java.io.Serializable

/**
 * Firestore ignores document fields with no matching property.
 */
@IgnoreExtraProperties
@kotlinx.serialization.Serializable
data class PublishData(
        var authors: List<Author>? = null,
        var publishInfo: String?= null,
        var publishedTime: String? = null,
        var publishedTimeFormatted: String? = null): Serializable{
}
