/*
 * Holds an article list template's metadata, latest news and blocks for kotlinx and Firestore
 * mapping; every property has a default, so sparse data still builds an instance.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import network.bff.Identifiable

/**
 * Both the blocks list and each entry in it may be null, and idString is left out of kotlinx
 * serialization.
 */
@IgnoreExtraProperties
@Serializable
data class ArticleListTemplate(
	@get:Exclude
	override var id: Int = 0,
	@get:Exclude
	@Transient
	override var idString: String = "",
	var metadata: TemplateMetadata? = null,
	var latestnews: List<ElementsItem>? = null,
	var blocks: List<BlockItem?>? = null,
) : Identifiable
