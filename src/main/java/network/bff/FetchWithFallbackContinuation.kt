/*
 * Fetches a reading list and, when one arrives, hands it to onFetched and returns it; when the
 * fetch gives null, it returns fallback's result instead. Exceptions from either callback are
 * logged with the request URL as a custom key rather than propagated.
 */
package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.common.JPLog
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request

suspend fun fetchWithFallback(
        request: HttpUrl,
        requestBody: Request.Builder,
        requestMethod: RequestMethod,
        onFetched: suspend (ReadingListWithOffset) -> Unit,
        fallback: suspend () -> ReadingListWithOffset?
): ReadingListWithOffset? {

    val readingListWithOffset: ReadingListWithOffset?

    readingListWithOffset = getObjectOrNullFromHttpUrl(request, requestBody, requestMethod)

    // Success
    if (readingListWithOffset != null) {
        try {
            // A throwing onFetched still leaves the fetched list as the return value.
            onFetched(readingListWithOffset)
        } catch (e: Exception) {
            val crashlytics = BffService.getCrashlytics()
            crashlytics?.setCustomKey("url", request.toString())
            JPLog.e(crashlytics, BffService.TAG, e)
        }
        return readingListWithOffset
    }

    // Failure, readingListWithOffset == null
    return try {
        fallback()

    } catch (e: Exception) {
        val crashlytics = BffService.getCrashlytics()
        crashlytics?.setCustomKey("url", request.toString())
        // A failing fallback is logged at debug level and becomes a null result.
        JPLog.d(crashlytics, BffService.TAG, e, "")
        null
    }
}
