/*
 * Serializable holder of ID and access token strings, each nullable.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

@Serializable
data class Tokens(
    val idToken: String?,
    val accessToken: String?,
)
