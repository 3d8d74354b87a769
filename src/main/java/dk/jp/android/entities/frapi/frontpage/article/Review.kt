/*
 * Carries a nullable integer rating, serializable with kotlinx.serialization.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
class Review (val rating: Int?)
