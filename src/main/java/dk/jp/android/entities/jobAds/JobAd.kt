/*
 * Job advertisement model shown as article list content and mapped both from Firestore documents
 * and by kotlinx.serialization; every field has a default, so a no-argument constructor exists.
 */
package dk.jp.android.entities.jobAds

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.features.articleList.ArticleListContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import network.bff.IdentifiedItem

/**
 * Firestore skips unknown document fields and never maps id or idString; idString is also marked
 * Transient, so kotlinx.serialization leaves it out.
 */
@IgnoreExtraProperties
@Serializable
public data class JobAd (
    @get:Exclude override var id: Int = 0,
    @Transient @get:Exclude override var idString: String = "",
    var imageUrl: String="",
    var publishedDate: String = "",
    var title: String="",
    var sponsered: Boolean = false,
    var url: String? = null
) : ArticleListContent(), java.io.Serializable, IdentifiedItem
