/*
 * Turns the auth state's callback-based token refresh into a result for a suspended caller,
 * resuming the continuation with tokens on success or null on error. Errors with code 2002 also
 * start a logout in the manager's own scope.
 */
package app.auth

import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import app.dns.NetworkConnectivityMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Requests fresh tokens from the auth state and resumes [continuation] with them, or with
 * null on error. An error with code 2002 additionally triggers a logout.
 */
suspend fun CoroutineScope.freshTokensContinuation(
    manager: OpenIdConnectAuthManagerCommon,
    continuation: Continuation<Tokens?>,
) {
    // The receiver is captured here because inside the anonymous action object `this` refers to
    // that object, not to the coroutine scope.
    val scope = this
    manager.authStateManager.getAuthState().performActionWithFreshTokens(
        manager.authService,
        object : AuthState.AuthStateAction {
            override fun execute(accessToken: String?, idToken: String?, exception: AuthorizationException?) {
                // Handling moves to the captured scope's main dispatcher, so the continuation
                // resumes there rather than on the callback's thread.
                scope.launch(Dispatchers.Main) {
                    if (exception == null) {
                        continuation.resume(Tokens(idToken = idToken, accessToken = accessToken))
                        return@launch
                    }
                    // Errors are logged only while connected, so failures while offline are not
                    // reported.
                    if (NetworkConnectivityMonitor.isConnected()) {
                        JPLog.e(manager.crashlytics, "OAuthAuthManagerCommon", exception)
                    }
                    if (exception.code == 2002) {
                        // The logout is launched rather than awaited, so the continuation resumes
                        // with null without waiting for it.
                        manager.getScope().launch(Dispatchers.Default) {
                            manager.doLogout()
                        }
                    }
                    continuation.resume(null)
                }
            }
        },
    )
}
