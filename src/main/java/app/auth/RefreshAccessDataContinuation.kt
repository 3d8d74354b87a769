package app.auth

import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens

/**
 * Refreshes the access management data with the given [tokens].
 */
suspend fun refreshAccessDataContinuation(
    manager: OpenIdConnectAuthManagerCommon,
    tokens: Tokens,
    refresh: Boolean,
) {
    // `refresh` is passed through unchanged.
    manager.accessManagementState.refreshAccessData(tokens, refresh)
}
