/*
 * Serializable holder for a user's email, name and ssoId, each of which may be null.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val emailAddress: String?,
    val nameOfUser: String?,
    val ssoId: String?
)
