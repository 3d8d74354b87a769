/*
 * Holds the display color and section name for an article.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

/**
 * All-default vars let Firestore build and fill it.
 */
@IgnoreExtraProperties
@KSerializable
data class ArticleMetadata(
    var color: String = "",
    var sectionDisplayName: String = ""
) : Serializable
