package app.auth

import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Fetches fresh tokens within the configured timeout and resumes [continuation] with them;
 * a timeout or a failure yields null.
 */
suspend fun timeoutWrapperContinuation(
    manager: OpenIdConnectAuthManagerCommon,
    continuation: Continuation<Tokens?>,
) {
    val tokens = withTimeoutOrNull(
        timeout,
        {
            // A thrown exception is mapped to null, so callers cannot tell a failure apart from a
            // timeout.
            try {
                manager.getFreshTokens()
            } catch (e: Exception) {
                null
            }
        },
    )
    continuation.resume(tokens)
}
