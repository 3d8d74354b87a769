// Stand-in for the audience-measurement (Gemius) service that the app's GemiusTracker reports to: the
// service can't be had here and no file names its API or address. It keeps each page view in this
// process, so a run can read them, and answers a page view that allows cookies with the reader's
// cookie (a new one for a reader without).
package standin

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object MeasurementService {
    /** A page view as the service received it: the app that sent it and the reader's cookie, if allowed. */
    data class PageView(val app: String, val cookie: String?)

    val pageViews: MutableList<PageView> = CopyOnWriteArrayList()

    fun pageView(app: String, cookiesAllowed: Boolean, cookie: String?): String? {
        val reader = if (cookiesAllowed) cookie ?: UUID.randomUUID().toString() else null
        pageViews += PageView(app, reader)
        return reader
    }
}
