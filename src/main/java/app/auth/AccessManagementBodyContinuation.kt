package app.auth

import okhttp3.RequestBody
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes [continuation] with the access management request body built from fresh tokens,
 * or with null when no tokens could be obtained.
 */
suspend fun accessManagementBodyContinuation(
    manager: OpenIdConnectAuthManagerCommon,
    continuation: Continuation<RequestBody?>,
) {
    val tokens = manager.getFreshTokensWithTimeout()
    // When no tokens arrive, no request body is built and the continuation gets null.
    continuation.resume(tokens?.let { manager.accessManagementState.fetchAccessData(it) })
}
