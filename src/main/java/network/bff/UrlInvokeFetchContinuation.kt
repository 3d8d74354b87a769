/*
 * Runs urlInvokeContinuation on the Default dispatcher in a child launched inside coroutineScope,
 * so the caller stays suspended until the child resumes it. The child is tied to the caller's
 * scope, so cancelling the caller also cancels the launched work.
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

internal suspend fun urlInvokeFetchContinuation(url: HttpUrl, request: Request.Builder, method: BffService.RequestMethod, invoke: suspend (List<JobAd>) -> Unit, ifNull: suspend () -> List<JobAd>?): List<JobAd>? {
    return coroutineScope {
        // The work runs in a child coroutine that resumes the caller with its result.
        suspendCancellableCoroutine<List<JobAd>?> { continuation ->
            launch(Dispatchers.Default) {
                continuation.resume(urlInvokeContinuation(url, request, method, invoke, ifNull))
            }
        }
    }
}
