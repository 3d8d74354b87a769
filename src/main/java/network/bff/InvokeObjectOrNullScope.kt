package network.bff

import dk.jp.android.entities.capi.menu.Menu
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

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
    // Runs the request and callbacks on a background dispatcher and returns the result
    return async(Dispatchers.IO) {
        // Returns the fetched menu, the error callback's value, or null.
        invokeObjectOrNullBlock(
            url,
            request,
            requestMethod,
            onObjectReceivedCallback,
            onErrorCallback
        )
    }.await()
}
