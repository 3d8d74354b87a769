package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import java.io.Serializable

/**
 * A review box: the text about the reviewed work and its rating, when it has one.
 */
@kotlinx.serialization.Serializable
@IgnoreExtraProperties
data class ReviewBoxItem(
        var id: Int = 0,
        var info: String? = "",
        var rating: Int? = null): Serializable
