/*
 * Serializable pair of required strings: a device id and name.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInformation(
    val deviceId: String,
    val deviceName: String,
)
