package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import java.io.Serializable

/**
 * A fact box: a header and its HTML text.
 */
@kotlinx.serialization.Serializable
@IgnoreExtraProperties
data class FactsBoxsItem(
        var id: Int = 0,
        var title: String? = "",
        var text: String? = ""): Serializable
