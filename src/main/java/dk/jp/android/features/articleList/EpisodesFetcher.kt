/*
 * Downloads one URL and decodes its body into SpreakerShowEpisodes with the Json instance held by
 * the application's serializer. It returns null when the body is missing or blank, or when any
 * step throws. The request goes through the DohOkHttpClient singleton with a blocking execute
 * call, so callers run fetch off the main thread, as PodcastSelectionHandler does on the IO
 * dispatcher. Failures are logged to Crashlytics with the URL set as a custom key.
 */
package dk.jp.android.features.articleList

import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.JPLog
import kotlinx.serialization.decodeFromString
import app.dns.DohOkHttpClient
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

class EpisodesFetcher(private val url: HttpUrl) {
    suspend fun fetch(): SpreakerShowEpisodes? {
        val cacheProvider = JpApplication.getInstanceOrCreate().getSerializer()
        val crashlytics = Firebase.crashlytics
        var response: Response? = null
        var result: SpreakerShowEpisodes? = null
        try {
            val request = Request.Builder().url(url).build()
            response = DohOkHttpClient.getInstance().newCall(request).execute()
            val responseBody = response.body?.string()
            // Only a CacheProviderWithClient supplies the Json, either directly or wrapped one
            // level inside a CacheProviderWrapper. Any other provider throws
            // IllegalArgumentException, which the outer catch logs, so fetch returns null.
            val json = when (cacheProvider) {
                is CacheProviderWithClient -> cacheProvider.json
                is CacheProviderWrapper -> {
                    when (val wrapped = cacheProvider.inner) {
                        is CacheProviderWithClient -> wrapped.json
                        else -> throw IllegalArgumentException()
                    }
                }
                else -> throw IllegalArgumentException()
            }
            // A null, empty or whitespace-only body skips decoding and leaves result null, and
            // nothing is logged in that case.
            if (responseBody != null && !responseBody.isBlank()) {
                try {
                    result = json.decodeFromString<SpreakerShowEpisodes>(responseBody)
                } catch (e: Exception) {
                    url?.let {
                        crashlytics?.setCustomKey("url", it.toString())
                    }
                    JPLog.logException(crashlytics, "downloadClassAsync()", e, "")
                }
            }
        } catch (e: Exception) {
            crashlytics.setCustomKey("url", url.toString())
            JPLog.logException(crashlytics, "downloadClassAsync", e, "")
        } finally {
            // The body and the response are closed in finally so they are released whether
            // decoding succeeded, failed or execute threw. If execute threw, response is still
            // null and nothing is closed.
            response?.body?.let {
                it.closeQuietly()
            }
            response?.let {
                it.closeQuietly()
            }
        }
        return result
    }
}
