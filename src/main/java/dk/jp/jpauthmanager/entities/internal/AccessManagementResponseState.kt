/*
 * Bundles an access-management response, which may be null, with a flag marking whether an update
 * is in progress, serializable via kotlinx.serialization.
 */
package dk.jp.jpauthmanager.entities.internal

import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import kotlinx.serialization.Serializable

@Serializable
internal data class AccessManagementResponseState(
    val accessManagementResponse: AccessManagementResponse?,
    val isUpdating: Boolean
)
