package app.auth

import dk.jp.common.JPLog

/**
 * Ends the session through the listener held by the manager. When no listener could
 * handle the logout, an error is logged.
 */
suspend fun logoutEndSessionContinuation(
    manager: OpenIdConnectAuthManagerCommon,
) {
    // Stays null unless a live listener was found; the null check below is the only signal that
    // nothing handled the logout.
    var logoutUri: ManagerListener? = null
    if (manager.redirectUri != null) {
        // The auth state is cleared whenever a redirect URI exists, even if no listener is
        // reachable afterwards.
        manager.authStateManager.reset()
        val reference = manager.activityRef
        if (reference != null) {
            val listener = reference.get()
            if (listener != null) {
                val authCallback = manager.authCallback
                if (authCallback != null) {
                    with(listener) { authCallback.resolveAndLaunch(manager.redirectUri) }
                }
                // Runs even when no auth callback is set, so local logout completes without
                // starting the browser flow.
                manager.handleLogout()
                logoutUri = listener
            }
        }
    }

    if (logoutUri == null) {
        JPLog.e(
            manager.crashlytics,
            "OAuthAuthManagerCommon",
            Exception("E/OAuthAuthManagerCommon: Both endSessionUrl and logoutUri are null"),
        )
    }
}
