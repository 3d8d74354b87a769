/*
 * Requests a menu through BffService and decodes the JSON body into a Menu, returning null instead
 * of throwing. The decoder comes from BffService's cache provider, and lookup or decode failures
 * are logged with the request URL.
 */
package network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper

suspend fun fetchObjectOrNullBlock(
    url: HttpUrl,
    request: Request.Builder,
    requestMethod: RequestMethod
): Menu? {
    // A null response returns null here, and nothing is logged.
    val responseFromNetwork = BffService.executeRequest(url, request, requestMethod) ?: return null
    return try {
        val cacheProvider = BffService.cacheProvider
        val tag = BffService.TAG
        val crashlyticsRepository = BffService.getCrashlytics()
        // Uses the provider's own JSON decoder, or the decoder of the provider inside a
        // CacheProviderWrapper; if neither exists, the exception reaches the outer catch and the
        // function returns null.
        val obm =
            (cacheProvider as? CacheProviderWithClient)?.json
                ?: (cacheProvider as? CacheProviderWrapper)?.let {
                    (it.inner as? CacheProviderWithClient)?.json
                } ?: throw IllegalArgumentException()
        var requestResult: Menu? = null
        try {
            val resp = responseFromNetwork.responseBody
            // A null or blank body skips decoding, so the result stays null.
            if (resp?.isNotBlank() == true) {
                requestResult = obm.decodeFromString<Menu>(resp)
            }
        } catch (ex: Exception) {
            if (url != null && crashlyticsRepository != null) {
                crashlyticsRepository.setCustomKey("url", url.toString())
            }
            JPLog.logException(crashlyticsRepository, tag, ex, "")
        }
        requestResult
    } catch (ex: Exception) {
        val crashlyticsRepository = BffService.getCrashlytics()
        if (crashlyticsRepository != null) {
            crashlyticsRepository.setCustomKey("url", url.toString())
        }
        JPLog.logException(BffService.getCrashlytics(), BffService.TAG, ex, "")
        null
    }
}
