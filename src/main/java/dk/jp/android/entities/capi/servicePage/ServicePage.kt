/*
 * Carries a service page's home section, body text and last-modified value through kotlinx,
 * Firestore and Java serialization.
 */
package dk.jp.android.entities.capi.servicePage

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import network.bff.Identifiable
import java.io.Serializable as JavaSerializable

/**
 * id and idString stay out of Firestore mapping, idString also out of kotlinx serialization, and
 * Firestore fields with no matching property are ignored.
 */
@IgnoreExtraProperties
@Serializable
data class ServicePage(
	@get:Exclude
	override var id: Int = 0,
	@get:Exclude
	@Transient
	override var idString: String = "",
	var homeSectionId: Long? = null,
	var homeSectionName: String = "",
	var bodyText: String? = null,
	var lastModified: String = "",
) : Identifiable, JavaSerializable
