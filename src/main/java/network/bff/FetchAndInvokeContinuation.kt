/*
 * Runs fetchWithFallback on the IO dispatcher and suspends the caller until the launched job
 * resumes it, so callers receive the fetched reading list, or the fallback's value, as an ordinary
 * suspend return.
 */
package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun getObjectOrNullFromHttpUrlAndInvoke(
        request: HttpUrl,
        requestBody: Request.Builder,
        requestMethod: RequestMethod,
        onFetched: suspend (ReadingListWithOffset) -> Unit,
        fallback: suspend () -> ReadingListWithOffset?
): ReadingListWithOffset? {

    return coroutineScope {
        suspendCoroutine<ReadingListWithOffset?> { continuation ->
            launch(Dispatchers.IO) {
                // resume is called once, after fetchWithFallback has returned.
                continuation.resume(fetchWithFallback(request, requestBody, requestMethod, onFetched, fallback))
            }
        }
    }
}
