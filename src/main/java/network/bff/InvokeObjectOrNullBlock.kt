/*
 * Fetches a menu and passes it to callbacks. A null fetch hands control to the error callback, and
 * that callback's return value becomes the result. A fetched menu goes to the received callback
 * and is returned. Exceptions thrown by either callback are logged with the URL rather than
 * rethrown.
 */
package network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import kotlinx.coroutines.coroutineScope

suspend fun invokeObjectOrNullBlock(
    url: HttpUrl,
    request: Request.Builder,
    requestMethod: RequestMethod,
    onObjectReceivedCallback: suspend (Menu) -> Unit,
    onErrorCallback: suspend () -> Menu?
): Menu? {

    // coroutineScope supplies the receiver scope that fetchObjectOrNullScope needs, and it waits
    // for that function's IO child to finish.
    val requestResult = coroutineScope {
        fetchObjectOrNullScope(url, request, requestMethod)
    }

    //  If we don't have a result, we will call the error callback
    if (requestResult == null) {
        return try {
            onErrorCallback.invoke()
        } catch (ex: Exception) {
            val crashlyticsRepository = BffService.getCrashlytics()
            if (crashlyticsRepository != null) {
                crashlyticsRepository.setCustomKey("url", url.toString())
            }
            JPLog.logException(BffService.getCrashlytics(), BffService.TAG, ex, "")
            null
        }
    }

    //  Else we will call the callback
    try {
        onObjectReceivedCallback.invoke(requestResult)
    } catch (ex: Exception) {
        val crashlyticsRepository = BffService.getCrashlytics()
        if (crashlyticsRepository != null) {
            crashlyticsRepository.setCustomKey("url", url.toString())
        }
        JPLog.logException(BffService.getCrashlytics(), BffService.TAG, ex)
    }

    // The menu is returned even if the received callback threw.
    return requestResult
}
