/*
 * Holds an article summary that can be read from Firestore or serialized with
 * kotlinx.serialization or Java serialization.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.capi.article.articleLight.Teaser
import java.io.Serializable
import kotlinx.serialization.Serializable as KSerializable

/**
 * Defaults on every parameter give Firestore a no-argument constructor, and unknown document
 * fields are ignored.
 */
@IgnoreExtraProperties
@KSerializable
data class ArticleLight(
        var sectionName: String = "",
        var publishedTime: String = "",
        var title: String = "",
        var locked: Boolean = false,
        var url: String = "",
        var teaser: Teaser? = null,
        var desktopUrl: String = ""
) : Serializable
