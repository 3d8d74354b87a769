/*
 * Performs the BffService request on the IO dispatcher and suspends the caller until the launched
 * job resumes it with a ReadingListWithOffset or null.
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

suspend fun getObjectOrNullFromHttpUrl(
        request: HttpUrl,
        requestBody: Request.Builder,
        requestMethod: RequestMethod
): ReadingListWithOffset? {
    return coroutineScope {
        suspendCoroutine<ReadingListWithOffset?> { continuation ->
            launch(Dispatchers.IO) {
                // The explicit type argument selects ReadingListWithOffset as the result type.
                continuation.resume(BffService.getObjectOrNullFromHttpUrl<ReadingListWithOffset>(request, requestBody, requestMethod))
            }
        }
    }
}
