/*
 * Mutable serializable record of a user's ssoId, name, email and access grant flags.
 */
package dk.jp.jpauthmanager.entities.internal

import kotlinx.serialization.Serializable

/**
 * Only ssoId and grantAccess lack defaults, so by default decoding requires both keys.
 */
@Serializable
data class UserInfo(var ssoId: String?, var grantAccess: Boolean, var grantAccessLight: Boolean = false, var nameOfUser: String? = null, var emailAddress: String? = null, var hasReadingListGrant: Boolean = false, var hasGiftGrant: Boolean = false )
