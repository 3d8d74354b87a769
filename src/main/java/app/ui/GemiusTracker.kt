package app.ui

import android.content.Context
import standin.MeasurementService

/**
 * The app's audience-measurement (Gemius) tracker: a page view for each screen the reader opens,
 * sent to the measurement service. Its cookie, the reader's id at the service, is kept and sent
 * only while the reader allows the service's cookies.
 */
class GemiusTracker {
    private var cookie: String? = null
    private var cookiesEnabled = false

    /** The reader's id at the measurement service while its cookies are allowed, else null. */
    val gemiusUserAgent: String?
        get() = cookie.takeIf { cookiesEnabled }

    fun setEnableGemiusCookies(enabled: Boolean) {
        cookiesEnabled = enabled
        if (!enabled) cookie = null
    }

    fun sendPageView(context: Context) {
        val answer = MeasurementService.pageView(context.packageName, cookiesEnabled, gemiusUserAgent)
        if (cookiesEnabled) cookie = answer
    }
}
