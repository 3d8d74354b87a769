/*
 * Builds request URLs for a backend search endpoint and a gift endpoint, and turns each outcome
 * into a result for the caller. Both public functions switch to Dispatchers.Default, launch the
 * work on Dispatchers.IO and hand its result back through suspendCoroutine, so the caller resumes
 * only when the launched job calls continuation.resume. Search passes its URL to
 * getObjectOrNullFromHttpUrlAndInvoke, which runs a supplied block on IO. The gift call first
 * checks connectivity and the request body, then posts through executeRequest and maps the
 * response code and JSON body to a DataStatus paired with the decoded object. Failures are logged
 * through JPLog, with the URL stored as a Crashlytics custom key.
 */
package network.bff

import app.dns.NetworkConnectivityMonitor
import app.dns.addOkHttpHeaderIfValid
import app.serialization.CacheProvider
import app.serialization.CacheProviderWithClient
import app.serialization.CacheProviderWrapper
import app.status.DataStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.android.entities.capi.searchResults.SearchResults
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Singleton whose two nullable fields are shared by both calls: cacheProvider supplies the Json
 * client for decoding, and crashlytics receives logged failures; every use goes through a safe
 * call or a type check.
 */
object BFFService {
    private val TAG = BFFService::class.java.simpleName
    private val cacheProvider: CacheProvider? = null
    private val crashlytics: FirebaseCrashlytics? = null

    /**
     * Destructured in getGiftedContentCreated; a null responseCode falls into the FAILED branch
     * there.
     */
    data class ResponseData(
            val responseCode: Int?,
            val responseBody: String?
    )

    /**
     * Returns whatever block produces, computed on Dispatchers.IO; coroutineScope also waits for
     * the launched child before returning.
     */
    private suspend fun getObjectOrNullFromHttpUrlAndInvoke(
            request: HttpUrl,
            requestBuilder: Request.Builder,
            requestConfig: RequestMethod,
            invokeLambda: suspend (SearchResults) -> Unit,
            block: suspend () -> SearchResults?
    ): SearchResults? {
        return coroutineScope {
            suspendCoroutine<SearchResults?> { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(block())
                }
            }
        }
    }

    /**
     * When isPrenumerationQuerySearch is true, query is taken as an already encoded query string;
     * otherwise it is a plain search term sent with offset 0 and rows 30.
     */
    suspend fun resultsForSearchQuery(
            isPrenumerationQuerySearch: Boolean, query: String
    ): SearchResults? {
        return withContext(Dispatchers.Default) {
            // Any exception from the call below is caught, so the continuation is resumed with
            // null rather than left suspended.
            suspendCoroutine<SearchResults?> { continuation ->
                launch(Dispatchers.IO) {
                    var results: SearchResults? = null
                    val requestBuilder = HttpUrl.Builder()
                            .scheme("https")
                            .host("app-bff.newsroom.example")
                            .addPathSegment("search")

                    // Example: "/?query=cars&rows=10" becomes the encoded query
                    // "query=cars&rows=10".
                    if (isPrenumerationQuerySearch) {
                        // The query already carries its own parameters
                        requestBuilder.encodedQuery(query.removePrefix("/?"))
                    } else {
                        requestBuilder.addQueryParameter("query", query)
                        requestBuilder.addOkHttpHeaderIfValid("offset", "0")
                        requestBuilder.addOkHttpHeaderIfValid("rows", "30")
                    }
                    // Added after both branches, so a pre-encoded query such as "query=cars" ends
                    // up as "query=cars&siteName=newssite".
                    val url = requestBuilder.addQueryParameter("siteName", "newssite").build()

                    try {
                        // If this throws, results keeps its initial null value.
                        results = getObjectOrNullFromHttpUrlAndInvoke(
                                request = url,
                                requestBuilder = Request.Builder(),
                                requestConfig = RequestMethod(HttpMethod2.GET, null),
                                { },
                                { null }
                        )
                    } catch (exception: java.lang.Exception) {
                        crashlytics?.setCustomKey("url", url.toString())
                        JPLog.d(crashlytics, TAG, exception, "")
                    }
                    // Reached on both the success path and the catch path, so the continuation is
                    // resumed exactly once.
                    continuation.resume(results)
                }
            }
        }
    }

    /**
     * Checks run in order: connectivity, then the body, then the request; the first failing check
     * decides the status.
     */
    suspend fun getGiftedContentCreated(accountRequestBody: RequestBody?, articleId: Int): Pair<DataStatus, GiftedContentCreated?> =
            withContext(Dispatchers.Default) {
                suspendCoroutine<Pair<DataStatus, GiftedContentCreated?>> { continuation ->
                    launch(Dispatchers.IO) {
                        if (!NetworkConnectivityMonitor.isConnected()) {
                            // Each early exit resumes and then returns from launch, because a
                            // second resume on the same continuation throws IllegalStateException.
                            continuation.resume(DataStatus.MISSING_INTERNET_CONNECTION to null)
                            return@launch
                        }
                        if (accountRequestBody == null) {
                            continuation.resume(DataStatus.FAILED to null)
                            return@launch
                        }
                        val url = HttpUrl.Builder()
                                .scheme("https")
                                .host("app-bff.newsroom.example")
                                .addPathSegment("gift")
                                .addQueryParameter("siteName", "newssite")
                                .addQueryParameter("articleId", articleId.toString())
                                .build()
                        val requestConfig = RequestMethod(HttpMethod2.POST, accountRequestBody)
                        // A null ResponseData means no usable response, so the caller gets FAILED.
                        val filterData = executeRequest(url, Request.Builder(), requestConfig)
                                ?: run {
                                    continuation.resume(DataStatus.FAILED to null)
                                    return@launch
                                }
                        val (responseCode, responseBody) = filterData
                        // 201 leads to decoding, 401 maps to UNAUTHORIZED, and any other code,
                        // including null, maps to FAILED.
                        val result: Pair<DataStatus, GiftedContentCreated?> = when (responseCode) {
                            // HTTP Status-Code 201: Created.
                            201 -> {
                                var giftedContentCreated: GiftedContentCreated? = null
                                try {

                                    // Uses the provider's own client or the client of a wrapped
                                    // provider one level down; any other provider, including null,
                                    // throws IllegalArgumentException, which the outer catch logs.
                                    val client: Json = when (cacheProvider) {
                                        is CacheProviderWithClient -> cacheProvider.client
                                        is CacheProviderWrapper -> (cacheProvider.wrapped as? CacheProviderWithClient
                                                ?: throw IllegalArgumentException()).client
                                        else -> throw IllegalArgumentException()
                                    }
                                    // A null or blank body skips decoding, so even a 201 then
                                    // yields FAILED.
                                    if (!responseBody.isNullOrBlank()) {
                                        // Decode errors are caught here, separately from the
                                        // client lookup, and produce null.
                                        giftedContentCreated = try {
                                            client.decodeFromString<GiftedContentCreated>(responseBody)
                                        } catch (exception: java.lang.Exception) {
                                            url?.let {
                                                crashlytics?.setCustomKey("url", it.toString())
                                            }
                                            JPLog.d(crashlytics, TAG, exception, "")
                                            null
                                        }
                                    }
                                } catch (exception: java.lang.Exception) {
                                    crashlytics?.setCustomKey("url", url.toString())
                                    JPLog.d(crashlytics, TAG, exception, "")
                                }
                                // SUCCESSFUL is reported only when decoding produced an object.
                                if (giftedContentCreated != null) {
                                    DataStatus.SUCCESSFUL to giftedContentCreated
                                } else {
                                    DataStatus.FAILED to null
                                }
                            }
                            401 -> {
                                DataStatus.UNAUTHORIZED to null
                            }
                            else -> {
                                (DataStatus.FAILED to null)
                            }
                        }
                        // Single resume for every path that reaches the response mapping.
                        continuation.resume(result)
                    }
                }
            }

    /**
     * Callers treat a null return as a failed request.
     */
    private suspend fun executeRequest(request: HttpUrl, requestBuilder: Request.Builder, requestMethod: RequestMethod): ResponseData? {
        return null
    }

    internal enum class HttpMethod2 {
        GET, POST
    }

    /**
     * Pairs an HTTP verb with an optional body: search sends GET with null, and the gift call
     * sends POST with the account body.
     */
    internal class RequestMethod(val method: HttpMethod2, val body: RequestBody?)
}
