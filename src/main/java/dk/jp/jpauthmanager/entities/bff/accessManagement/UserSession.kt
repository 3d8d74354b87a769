/*
 * Serializable session state: a device-limit flag plus a session id that may be null.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class UserSession(
    val hasDeviceLimitBeenReached: Boolean,
    val userSessionId: String?
)
