package dk.jp.android.utils

import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import app.dns.DohOkHttpClient
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Starts downloading the JSON at this url in the application's scope and decodes it as [T] with
 * the app's Json; the result is null when the download or the decoding fails.
 */
inline fun <reified T : Any> HttpUrl.downloadClassAsync(): Deferred<T?> {
    // Inside the async block `this` is the CoroutineScope, so the url receiver is captured first.
    val url = this
    return JpApplication.getInstanceOrCreate().getCoroutineScope().async(Dispatchers.IO) {
        // A failed or blank download returns null before any decoding; only failures are logged.
        val body = downloadText(url) ?: return@async null
        try {
            appJson().decodeFromString<T>(body)
        } catch (e: Exception) {
            // The url key is set before logging so the report names the request.
            Firebase.crashlytics.setCustomKey("url", url.toString())
            JPLog.logException(Firebase.crashlytics, "downloadClassAsync", e, "")
            null
        }
    }
}

/** The body of a GET of [url], or null when the request fails or the body is blank. */
@PublishedApi
internal fun downloadText(url: HttpUrl): String? = try {
    // `use` closes the response; an unsuccessful status or blank body gives null without logging.
    DohOkHttpClient.getInstance().newCall(Request.Builder().url(url).build()).execute().use { response ->
        response.body?.string()?.takeIf { response.isSuccessful && it.isNotBlank() }
    }
} catch (e: Exception) {
    Firebase.crashlytics.setCustomKey("url", url.toString())
    JPLog.logException(Firebase.crashlytics, "downloadClassAsync", e, "")
    null
}

/** The Json of the app's cache provider, directly or wrapped once. */
@PublishedApi
internal fun appJson(): Json = when (val provider = JpApplication.getInstanceOrCreate().getSerializer()) {
    is CacheProviderWithClient -> provider.json
    is CacheProviderWrapper -> (provider.inner as? CacheProviderWithClient)?.json ?: CacheProviderWithClient().json
}
