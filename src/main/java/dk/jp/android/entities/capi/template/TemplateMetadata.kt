package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

/**
 * Metadata of an article list template; the app reads none of its fields.
 */
@IgnoreExtraProperties
@Serializable
class TemplateMetadata
