package app.auth

import dk.jp.common.JPLog
import app.dns.DohOkHttpClient
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

/**
 * Sends the logout [request] and, on HTTP 200, clears the stored auth state and user info
 * before completing the logout. Any other status falls back to refreshing the access data
 * without tokens. Failures are logged, and the response is always closed.
 */
suspend fun logoutRequestContinuation(
    request: Request,
    manager: OpenIdConnectAuthManagerCommon,
) {
    // Declared outside the try so the finally block can close the response even when the status
    // check or the clearing steps throw.
    var response: Response? = null
    try {
        response = DohOkHttpClient.getInstance().newCall(request).execute()

        if (response.code == 200) {
            // HTTP 200 (OK)
            manager.authStateManager.reset()
            // Both stores are cleared before the logout handler runs, so the handler never sees
            // stale tokens or user info.
            manager.userInfoProvider.resetUserInfo()
            manager.handleLogout()
        } else {
            manager.refreshAccessData(Tokens(null, null))
        }
    } catch (e: Exception) {
        JPLog.e(manager.crashlytics, "OAuthAuthManagerCommon", e)
    } finally {
        if (response != null) {
            response.closeQuietly()
        }
    }
}
