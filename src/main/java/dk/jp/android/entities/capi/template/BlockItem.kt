/*
 * Describes one template block, built either by Firestore mapping or by kotlinx.serialization;
 * every field has a default so both can create it without arguments. getBlockType turns the
 * free-text type into a BlockType, and @Exclude keeps Firestore from treating it as a stored
 * property.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.common.JPLog
import kotlinx.serialization.Serializable

private val TAG = BlockItem::class.java.simpleName

@IgnoreExtraProperties
@Serializable
data class BlockItem(
    var layout: String? = "",
    var headerText: String? = "",
    var elements: List<ElementsItem>? = null,
    var priority: Int? = 0,
    var context: String? = null,
    var max: Int? = null,
    var type: String? = ""
) {

    // Unrecognised type values fall back to UNKNOWN and are logged
    @Exclude
    fun getBlockType(): BlockType {
        // Matching is exact and case-sensitive, so null, "" or "banner" all reach the else branch.
        return when (type) {
            "Recommendation" -> BlockType.RECOMMENDATION_LIST

            "ArticleList" -> BlockType.ARTICLE_LIST

            "TrackingInfo" -> BlockType.TRACKING_INFO

            "Banner" -> BlockType.BANNER

            else -> {
                // This local shadows the property, so the log uses this.type to print the raw
                // value.
                val type = BlockType.UNKNOWN
                JPLog.f(TAG, "Unknown blockItemType: " + this.type + " - mapping to " + type.name)
                type
            }
        }
    }
}
