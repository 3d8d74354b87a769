package network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import hm.HttpRequest
import hm.HttpRequestBuilder
import mh.CacheProviderWithClient
import mh.CacheProviderWrapper

/**
 * Returns the decoded menu, or null when the request yields nothing, the body is null or blank, or
 * decoding fails; failures are logged rather than thrown.
 */
suspend fun fetchObjectOrNullBlock(
    url: HttpRequestBuilder?,
    request: HttpRequest.Options,
    requestMethod: RequestMethod
): Menu? {
    val responseFromNetwork = instance.executeRequest(url, request, requestMethod) ?: return null
    return try {
        val cacheProvider = instance.cacheProvider
        val tag = instance.tag
        val crashlyticsRepository = instance.crashlyticsRepository
        // The JSON codec is taken from the cache provider directly or from the one it wraps; any
        // other provider throws here and the outer catch turns it into null.
        val obm =
            (cacheProvider as? CacheProviderWithClient)?.jsonCodec
                ?: (cacheProvider as? CacheProviderWrapper)?.let {
                    (it.cacheProvider as? CacheProviderWithClient)?.jsonCodec
                } ?: throw IllegalArgumentException()
        var requestResult: Menu? = null
        try {
            val resp = responseFromNetwork.responseBody
            // A null or blank body is skipped without decoding, so the result stays null and
            // nothing is logged.
            if (resp?.isNotBlank() == true) {
                requestResult = obm.decodeFromString<Menu>(resp)
            }
        } catch (ex: Exception) {
            // The url key is only set when both a url and a repository exist.
            if (url != null && crashlyticsRepository != null) {
                crashlyticsRepository.setCustomKey("url", url.toString())
            }
            JPLog.logException(crashlyticsRepository, tag, ex, "")
        }
        requestResult
    } catch (ex: Exception) {
        val crashlyticsRepository = instance.crashlyticsRepository
        if (crashlyticsRepository != null) {
            crashlyticsRepository.setCustomKey("url", url.toString())
        }
        JPLog.logException(instance.crashlyticsRepository, instance.tag, ex, "")
        null
    }
}
