/*
 * Executes a BFF request and decodes its body as JSON into a map from string keys to Frontpage. It
 * returns null when there is no response, the body is null or blank, no JSON client is found, or
 * decoding fails.
 */
package network.bff

import network.bff.BffService.RequestMethod
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request

internal suspend fun parseFrontpageMap(
    url: HttpUrl,
    requestBuilder: Request.Builder,
    method: RequestMethod,
): Map<String, Frontpage>? {
    val response = BffService.executeRequest(url, requestBuilder, method) ?: return null
    val responseBody = response.responseBody

    try {
        // The JSON decoder comes from the cache provider, either directly or from a wrapper's
        // inner provider. Any other provider throws, and the outer catch logs that before
        // returning null.
        val client = when (val wrapper = BffService.cacheProvider) {
            is CacheProviderWithClient -> wrapper.json
            is CacheProviderWrapper -> (wrapper.inner as? CacheProviderWithClient)?.json ?: throw IllegalArgumentException()
            else -> throw IllegalArgumentException()
        }

        if (!responseBody.isNullOrBlank()) {
            try {
                return client.decodeFromString<Map<String, Frontpage>>(responseBody)
            } catch (e: Exception) {
                // The request URL is attached as a custom key so the logged decoding exception can
                // be matched to its endpoint.
                url?.let { BffService.getCrashlytics()?.setCustomKey("url", it.toString()) }
                JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
            }
        }
    } catch (e: Exception) {
        BffService.getCrashlytics()?.setCustomKey("url", url.toString())
        JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
    }
    return null
}
