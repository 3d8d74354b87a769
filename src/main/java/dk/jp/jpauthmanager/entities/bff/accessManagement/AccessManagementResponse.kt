/*
 * Serializable result: a logout flag plus optional access and user details.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class AccessManagementResponse(
    val logOutTheUser: Boolean,
    val userAccess: UserAccess?,
    val userInfo: UserInfo?,
)
