/*
 * Serializable snapshot of a user's access flags, with an optional nested UserSession that may be
 * null.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class UserAccess(
    val hasAccess: Boolean,
    val hasIPAccess: Boolean,
    val hasGiftAccess: Boolean,
    val hasJPLokalAccess: Boolean,
    val hasReadingListAccess: Boolean,
    val userSession: UserSession?
)
