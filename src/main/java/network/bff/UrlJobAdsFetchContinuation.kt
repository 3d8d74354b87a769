/*
 * Runs urlJobAdsContinuation on the Default dispatcher in a child of coroutineScope and suspends
 * the caller until that child resumes it with the list or null. Cancelling the caller cancels the
 * child.
 */
package network.bff

import dk.jp.android.entities.jobAds.JobAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun urlJobAdsFetchContinuation(url: HttpUrl, request: Request.Builder, method: BffService.RequestMethod): List<JobAd>? {
    return coroutineScope {
        // The request runs in a child coroutine that resumes the caller with its result.
        suspendCancellableCoroutine<List<JobAd>?> { continuation ->
            launch(Dispatchers.Default) {
                continuation.resume(urlJobAdsContinuation(url, request, method))
            }
        }
    }
}
