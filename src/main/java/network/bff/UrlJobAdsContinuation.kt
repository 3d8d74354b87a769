/*
 * Executes a BFF request and decodes its body into a list of job ads with the cache provider's
 * Json. A null response, a null or blank body, and a decoding failure all yield null. Errors are
 * logged with the URL as a custom key.
 */
package network.bff

import dk.jp.android.entities.jobAds.JobAd
import dk.jp.common.JPLog
import kotlinx.serialization.serializer
import okhttp3.HttpUrl
import okhttp3.Request
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper

suspend fun urlJobAdsContinuation(url: HttpUrl, request: Request.Builder, method: BffService.RequestMethod): List<JobAd>? {
    val response = BffService.executeRequest(url, request, method)
    if (response == null) return null
    val responseString = response.responseBody
    return try {
        val cacheProvider = BffService.cacheProvider
        val tag = BffService.TAG
        val crashlytics = BffService.getCrashlytics()

        // The Json comes from a CacheProviderWithClient, either directly or wrapped one level
        // inside a CacheProviderWrapper. Any other provider throws, and the outer catch logs the
        // exception and turns it into null.
        val json = when(cacheProvider) {
            is CacheProviderWithClient -> cacheProvider.json
            is CacheProviderWrapper -> {
                val unwrapped = cacheProvider.inner
                if (unwrapped is CacheProviderWithClient) unwrapped.json
                else throw IllegalArgumentException()
            }
            else -> {
                throw IllegalArgumentException()
            }
        }

        val jobAds = responseString?.let {
            if (!(it.isBlank())) {
                try {
                    // The serializer is resolved through the Json's serializers module, so
                    // serializers registered in that module take part in decoding.
                    val serializer = json.serializersModule.serializer<List<JobAd>>()
                    json.decodeFromString(serializer, responseString )
                } catch (e: Exception) {
                    url?.let { urlReal ->
                        crashlytics?.setCustomKey("url", urlReal.toString())
                    }
                    JPLog.logException(
                        crashlytics,
                        tag,
                        e,
                        ""
                    )
                    null
                }
            } else null
        }
        jobAds
    } catch (e: Exception) {
        val crashlytics = BffService.getCrashlytics()

        url?.let { urlReal ->
            crashlytics?.setCustomKey("url", urlReal.toString())
        }
        JPLog.logException(
            BffService.getCrashlytics(),
            BffService.TAG,
            e,
            ""
        )
        null
    }
}
