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

/**
 * Suspends until invokeObjectOrNullBlock finishes on Dispatchers.IO in a child of this scope, so
 * both callbacks also run there.
 */
suspend fun CoroutineScope.invokeObjectOrNullScope(
    url: HttpUrl,
    request: Request.Builder,
    requestMethod: RequestMethod,
    onObjectReceivedCallback: suspend (Menu) -> Unit,
    onErrorCallback: suspend () -> Menu?
): Menu? {
    // Runs the request and callbacks on a background dispatcher and resumes with the result
    return suspendCoroutine { continuation ->
        launch(Dispatchers.IO) {
            // Resumes with the fetched menu, the error callback's value, or null.
            continuation.resume(
                invokeObjectOrNullBlock(
                    url,
                    request,
                    requestMethod,
                    onObjectReceivedCallback,
                    onErrorCallback
                )
            )
        }
    }
}
