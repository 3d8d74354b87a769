/*
 * Holds one serializable snapshot of a user's login state, identity fields and access flags.
 */
package dk.jp.jpauthmanager.entities.internal

import kotlinx.serialization.Serializable

/**
 * Name, email and ssoId may be null, and every other field is a required Boolean.
 */
@Serializable
data class UserAccessData(
    val waitingForAccessDataGettingUpdated: Boolean,
    val isLoggedIn: Boolean,
    val grantAccess: Boolean,
    val grantAccessLight: Boolean,
    val nameOfUser: String?,
    val emailOfUser: String?,
    val hasDeviceLimitBeenReached: Boolean,
    val hasIPAccess: Boolean,
    val hasReadingListAccess: Boolean,
    val hasGiftAccess: Boolean,
    val ssoId: String?
)
