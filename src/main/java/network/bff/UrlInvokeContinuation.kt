/*
 * Fetches job ads for a URL, uses ifNull's result when the fetch yields null, and otherwise hands
 * the list to invoke before returning it.
 */
package network.bff

import dk.jp.android.entities.jobAds.JobAd
import dk.jp.common.JPLog
import okhttp3.HttpUrl
import okhttp3.Request

internal suspend fun urlInvokeContinuation(url: HttpUrl, request: Request.Builder, method: BffService.RequestMethod, invoke: suspend (List<JobAd>) -> Unit, ifNull: suspend () -> List<JobAd>?): List<JobAd>? {
    val jobAds = urlJobAdsFetchContinuation(url, request, method)
    try {
        // If ifNull throws, the exception is logged with the URL as a custom key, and the function
        // returns null.
        if (jobAds == null) return ifNull()
    } catch (e: Exception) {
        val crashlytics = BffService.getCrashlytics()
        crashlytics?.setCustomKey("url", url.toString())
        JPLog.logException(
            BffService.getCrashlytics(),
            BffService.TAG,
            e,
            ""
        )
        return null
    }
    try {
        // If invoke fails, the failure is only logged, and the fetched list is still returned.
        invoke(jobAds)
    } catch (e: Exception) {
        val crashlytics = BffService.getCrashlytics()
        crashlytics?.setCustomKey("url", url.toString())
        JPLog.logException(
            BffService.getCrashlytics(),
            BffService.TAG,
            e
        )
    }
    return jobAds
}
