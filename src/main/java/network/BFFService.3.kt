/*
 * Wraps backend calls for reading-list removal and gift statistics as suspend functions that do
 * their work on the IO dispatcher. Each public entry point suspends the caller, launches the
 * actual request in the surrounding scope and resumes the continuation with that request's result.
 * The gift path checks connectivity and the request body, sends a PUT, maps the status code to a
 * DataStatus and decodes the body through decodeBody. decodeBody takes its serialization format
 * from the shared cacheProvider. Decoding and callback failures are logged to Crashlytics with the
 * url as a custom key and turned into null instead of being thrown.
 */
package network

import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.capi.searchResults.SearchResults
import dk.jp.common.JPLog
import app.dns.NetworkConnectivityMonitor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import hm.a0_2
import hm.b0_2
import hm.v_2
import mh.CacheProvider
import mh.CacheProviderWithClient
import mh.CacheProviderWrapper
import fg.ClearResult
import xf.DataStatus

internal object BFFService : BffApi() {
    suspend fun removeArticleFromReadingList(articleId: Int,
                                             accessManagementRequestBody: b0_2
    ): ClearResult {
        // The launch inside suspendCoroutine resolves to the withContext scope, so the request
        // runs as a child job there and the caller stays suspended until that job resumes the
        // continuation.
        return withContext(Dispatchers.IO) {
            suspendCoroutine<ClearResult> { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(removeArticleFromReadingListRequest(articleId, accessManagementRequestBody))
                }
            }
        }
    }

    suspend fun getGiftStatistics(
        accessManagementRequestBody: b0_2?
    ): Pair<DataStatus, GiftStatistics?> {
        return withContext(Dispatchers.IO) {
            suspendCoroutine<Pair<DataStatus, GiftStatistics?>> { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(getGiftStatisticsRequest(accessManagementRequestBody))
                }
            }
        }
    }

    private suspend fun getGiftStatisticsRequest(
        accessManagementRequestBody: b0_2?
    ): Pair<DataStatus, GiftStatistics?> {
        // Order matters: the connectivity check comes before the body check, so a null body while
        // offline reports MISSING_INTERNET_CONNECTION rather than FAILED.
        return when {
            !NetworkConnectivityMonitor.isConnected() -> Pair(DataStatus.MISSING_INTERNET_CONNECTION, null)
            accessManagementRequestBody == null -> Pair<DataStatus, GiftStatistics?>(DataStatus.FAILED, null)
            else -> {
                val url = v_2.a_2().C("https").r("bff.newsapp.example").a("gift").b("siteName", "mediawatch").e()
                val response = executeRequest(url, a0_2.a_2(), RequestMethod(HttpMethod.PUT, accessManagementRequestBody))
                // A null response falls through to the FAILED pair at the elvis operator below.
                response?.let {
                    when (it.responseCode) {
                        // Only a 200 with a decodable body is SUCCESSFUL; a 200 whose body is
                        // blank or fails to parse becomes FAILED. Only 401 maps to UNAUTHORIZED,
                        // so a 403 or 500, for example, gives FAILED.
                        200 -> {
                            val giftStatistics: GiftStatistics? = parseGiftStatistics(it.responseBody, url)
                            if (giftStatistics != null) {
                                Pair(DataStatus.SUCCESSFUL, giftStatistics)
                            } else {
                                Pair(DataStatus.FAILED, null)
                            }
                        }
                        401 -> Pair(DataStatus.UNAUTHORIZED, null)
                        else -> Pair(DataStatus.FAILED, null)
                    }
                } ?: Pair(DataStatus.FAILED, null)
            }
        }
    }

    private fun parseGiftStatistics(responseBody: String?, url: v_2): GiftStatistics? {
        return try {
            // decodeBody already catches parse errors and returns null. This catch covers the
            // IllegalArgumentException it throws when cacheProvider supplies no usable format.
            decodeBody<GiftStatistics>(cacheProvider, TAG, responseBody, url)
        } catch (exception: Exception) {
            getCrashlytics()?.setCustomKey("url", url.toString())
            JPLog.logException(getCrashlytics(), TAG, exception, "")
            null
        }
    }

    /**
     * Being reified and inline lets the target type T reach decodeFromString, so one body serves
     * both GiftStatistics and SearchResults.
     */
    private inline fun <reified T> decodeBody(
        cacheProvider: CacheProvider?, tag: String,
        responseBody: String?, url: v_2?
    ): T? {
        val crashlytics: FirebaseCrashlytics? = getCrashlytics()
        // Only a provider holding a serialization format, directly or wrapped once, is supported
        val json = when (cacheProvider) {
            is CacheProviderWithClient -> cacheProvider.json
            is CacheProviderWrapper -> {
                val wrappedProvider = cacheProvider.provider
                if (wrappedProvider !is CacheProviderWithClient) {
                    throw IllegalArgumentException()
                }
                wrappedProvider.json
            }
            else -> throw IllegalArgumentException()
        }
        // A null, empty or whitespace-only body skips decoding and returns null without logging
        // anything.
        if (responseBody != null && !responseBody.isBlank()) {
            try {
                return json.decodeFromString<T>(responseBody)
            } catch (exception: Exception) {
                // The url custom key is set only when a url is given; the exception itself is
                // logged either way.
                if (url != null) {
                    crashlytics?.setCustomKey("url", url.toString())
                }
                JPLog.logException(crashlytics, tag, exception, "")
            }
        }
        return null
    }

    private suspend fun getObjectOrNullFromHttpUrl(
        url: v_2,
        requestBuilder: a0_2.a_2,
        requestBody: RequestMethod
    ): SearchResults? {
        // coroutineScope provides the scope for launch and does not return until the launched job
        // completes. The result is null both when no response arrives and when decoding fails.
        return coroutineScope {
            suspendCoroutine<SearchResults?> { continuation ->
                launch(Dispatchers.IO) {
                    val response = executeRequest(url, requestBuilder, requestBody)
                    val result = response?.let {
                        try {
                            decodeBody<SearchResults?>(cacheProvider, TAG, it.responseBody, url)
                        } catch (exception: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, exception, "")
                            null
                        }
                    }
                    continuation.resume(result)
                }
            }
        }
    }

    /**
     * Runs yes only for a non-null fetch result, and the value yes returns is discarded. Runs
     * default only when the fetch yields null, and returns its result, or null if default throws.
     */
    private suspend fun getObjectOrNullFromHttpUrlAndInvoke(
        url: v_2,
        requestBuilder: a0_2.a_2,
        requestBody: RequestMethod,
        yes: suspend ((obj: Any?) -> Any),
        default: suspend (() -> Any?)
    ): Any? {
        return coroutineScope {
            suspendCoroutine<Any?> { continuation ->
                launch(Dispatchers.IO) {
                    val result = getObjectOrNullFromHttpUrl(
                        url,
                        requestBuilder,
                        requestBody
                    )
                    if (result != null) {
                        // The fetched object is handed back even when the callback fails
                        try {
                            yes(result)
                        } catch (exception: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, exception)
                        }
                        // Resuming after the try keeps the caller from hanging when yes throws,
                        // because the continuation is resumed on both paths.
                        continuation.resume(result)
                    } else {
                        val defaultResult = try {
                            default()
                        } catch (exception: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, exception, "")
                            null
                        }
                        // A failed default and a default that returns null both reach the caller
                        // as null, so callers cannot tell these two cases apart.
                        continuation.resume(defaultResult)
                    }
                }
            }
        }
    }
}
