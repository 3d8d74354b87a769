package app.auth

import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import app.dns.NetworkConnectivityMonitor
import ll.i_2
import ll.k0_2
import ll.z0_2
import net.openid.appauth.AuthorizationException
import net.openid.appauth.a_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Requests fresh tokens from the auth state and resumes [continuation] with them, or with
 * null on error. An error with code 2002 additionally triggers a logout.
 */
suspend fun k0_2.freshTokensContinuation(
    manager: OpenIdConnectAuthManagerCommon,
    continuation: Continuation<Tokens?>,
) {
    // The receiver scope is captured so the callback can launch back into it, since `this` inside
    // the object refers to the callback.
    val scope = this
    manager.authStateManager.getAuthState().q(
        manager.invokeGetAuthService(),
        object : a_2.b_2 {
            override fun a(accessToken: String?, idToken: String?, exception: AuthorizationException?) {
                i_2.d(scope, z0_2.c(), null, {
                    if (exception == null) {
                        continuation.resume(Tokens(idToken = idToken, accessToken = accessToken))
                        // Returns early so the continuation is resumed exactly once.
                        return@d
                    }
                    // Errors are logged only while connected, so offline failures do not flood the
                    // crash log.
                    if (NetworkConnectivityMonitor.instance.isConnected()) {
                        JPLog.e(manager.crashlytics, "OAuthAuthManagerCommon", exception)
                    }
                    if (exception.i == 2002) {
                        // Logout is launched in the manager's own scope, so it does not depend on
                        // the scope of this token request.
                        i_2.d(manager.getScope(), z0_2.a(), null, {
                            manager.invokeDoLogout()
                        }, 2, null)
                    }
                    // Resumed with null after every error, including code 2002.
                    continuation.resume(null)
                }, 2, null)
            }
        },
    )
}
