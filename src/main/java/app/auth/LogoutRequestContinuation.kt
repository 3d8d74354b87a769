package app.auth

import dk.jp.common.JPLog
import app.dns.DohOkHttpClient
import hm.a0_2
import hm.c0_2
import jm.d_2

/**
 * Sends the logout [request] and, on HTTP 200, clears the stored auth state and user info
 * before completing the logout. Any other status falls back to refreshing the access data
 * without tokens. Failures are logged, and the response is always closed.
 */
suspend fun logoutRequestContinuation(
    request: a0_2,
    manager: OpenIdConnectAuthManagerCommon,
) {
    // Declared outside the try so the finally block can close the response even when the status
    // check or the clearing steps throw.
    var response: c0_2? = null
    try {
        response = DohOkHttpClient.instance.getClient().a(request).k()

        if (response.l() == 200) {
            // HTTP 200 (OK)
            manager.authStateManager.clear()
            // Both stores are cleared before the logout handler runs, so the handler never sees
            // stale tokens or user info.
            manager.userInfoProvider.clear()
            manager.invokeHandleLogout()
        } else {
            manager.invokeRefreshAccessDataWithoutTokens()
        }
    } catch (e: Exception) {
        JPLog.e(manager.crashlytics, "OAuthAuthManagerCommon", e)
    } finally {
        if (response != null) {
            d_2.m(response)
        }
    }
}
