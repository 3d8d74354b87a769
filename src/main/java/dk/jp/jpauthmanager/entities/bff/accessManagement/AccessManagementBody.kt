/*
 * Serializable body pairing a Tokens value with a DeviceInformation value.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class AccessManagementBody(
    val tokens: Tokens,
    val deviceInformation: DeviceInformation
)
