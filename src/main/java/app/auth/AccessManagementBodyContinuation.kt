package app.auth

import hm.b0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes [continuation] with the access management request body built from fresh tokens,
 * or with null when no tokens could be obtained.
 */
suspend fun accessManagementBodyContinuation(
    manager: OpenIdConnectAuthManagerCommon,
    continuation: Continuation<b0_2?>,
) {
    val tokens = manager.invokeGetFreshTokensWithTimeout()
    // When no tokens arrive, no request body is built and the continuation gets null.
    continuation.resume(tokens?.let { manager.invokeGetAccessManagementState().createRequestBody(it) })
}
