/*
 * Suspends the caller until a child coroutine, launched on Dispatchers.IO in the receiver scope,
 * finishes fetchObjectOrNullBlock, then returns its Menu or null.
 */
package network.bff

import dk.jp.android.entities.capi.menu.Menu
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun CoroutineScope.fetchObjectOrNullScope(
    url: HttpUrl,
    request: Request.Builder,
    requestMethod: RequestMethod
): Menu? {
    // Runs the request on a background dispatcher and resumes with its result
    return suspendCoroutine { continuation ->
        launch(Dispatchers.IO) {
            // The launched child belongs to the receiver scope, so that scope also waits for it.
            continuation.resume(fetchObjectOrNullBlock(url, request, requestMethod))
        }
    }
}
