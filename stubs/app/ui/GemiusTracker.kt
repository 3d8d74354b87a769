// Stand-in for the app's Gemius audience-measurement tracker (the Gemius SDK is not served here).
// It keeps the cookie setting; no page view is sent.
package app.ui

import android.content.Context

class GemiusTracker {
    /** The Gemius user id; the stand-in has none. */
    val gemiusUserAgent: String? = null

    var cookiesEnabled = false
        private set

    fun setEnableGemiusCookies(enabled: Boolean) {
        cookiesEnabled = enabled
    }

    fun sendPageView(context: Context) {}
}
