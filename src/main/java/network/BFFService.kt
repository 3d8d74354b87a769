package network

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import hm.a0_2
import hm.v_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import mh.CacheProviderWithClient
import mh.CacheProviderWrapper

/**
 * Facilitates communication with the BFF
 */
object BFFService {

    /**
     * Executes the request for [url] and decodes the response body into [T]
     *
     * Returns null when there is no response, the body is blank or decoding fails.
     * Crashlytics logging [JPLog.logException]
     *
     * @param url Http Url of the request
     * @param request Request builder used for the call
     * @param method Request Method used
     */
    private suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrl(
        url: v_2,
        request: a0_2.a_2,
        method: RequestMethod
    ): T? =
        coroutineScope {
            // The launched child runs in this coroutineScope, so the call returns only after the
            // IO work finishes and resume is reached; resume must run exactly once on every path,
            // which is why every failure is caught rather than rethrown.
            suspendCoroutine<T?> { continuation ->
                launch(Dispatchers.IO) {
                    val response = executeRequest(url, request, method)
                    var result: T? = null
                    if (response != null) {
                        val responseBody = response.responseBody
                        try {
                            // The provider, tag and crashlytics are read once so the inner decode
                            // handler logs with the same instance it checked for null.
                            val provider = cacheProvider
                            val tag = TAG
                            val crashlytics = getCrashlytics()
                            // only providers that carry a decoder (directly or wrapped) are supported
                            val decoder = when (provider) {
                                is CacheProviderWithClient -> provider.decoder
                                is CacheProviderWrapper -> {
                                    // A wrapper is accepted only when it wraps a provider that has
                                    // a client; anything else lands in the outer catch and the
                                    // result stays null.
                                    if (provider.cacheProvider !is CacheProviderWithClient) {
                                        throw IllegalArgumentException()
                                    }
                                    (provider.cacheProvider as CacheProviderWithClient).decoder
                                }
                                else -> throw IllegalArgumentException()
                            }
                            // A missing or whitespace-only body yields null without a decode
                            // attempt, so no exception is logged for an empty response.
                            if (responseBody != null && !responseBody.isBlank()) {
                                try {
                                    result = decoder.decodeFromString<T>(responseBody)
                                } catch (e: Exception) {
                                    // The url key is attached before logging so the decode failure
                                    // can be traced to its request.
                                    if (url != null && crashlytics != null) {
                                        crashlytics.setCustomKey("url", url.toString())
                                    }
                                    JPLog.logException(crashlytics, tag, e, "")
                                }
                            }
                        } catch (e: Exception) {
                            // Errors from provider resolution end up here; the result stays null
                            // and the caller sees the same outcome as a missing response.
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, e, "")
                        }
                    }
                    // Always resumed, with null when there was no response, no decoder, a blank
                    // body or a decode error.
                    continuation.resume(result)
                }
            }
        }

    /**
     * Fetches [T] via [getObjectOrNullFromHttpUrl]
     *
     * A fetched object is passed to [lambda] and returned, otherwise the result of [alternative] is returned.
     * Crashlytics logging [JPLog.logException]
     *
     * @param url Http Url of the request
     * @param request Request builder used for the call
     * @param method Request Method used
     * @param lambda To implement custom functionality
     * @param alternative Provides the result when nothing could be fetched
     */
    private suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrlAndInvoke(
        url: v_2,
        request: a0_2.a_2,
        method: RequestMethod,
        noinline lambda: suspend (T) -> Unit,
        noinline alternative: suspend () -> T?
    ): T? =
        coroutineScope {
            suspendCoroutine<T?> { continuation ->
                launch(Dispatchers.IO) {
                    // A null from the fetch covers every failure case, so the alternative is the
                    // single fallback path.
                    val result = getObjectOrNullFromHttpUrl<T>(url, request, method)
                    if (result == null) {
                        var alternativeResult: T? = null
                        try {
                            // If the alternative throws, the error is logged and null is returned
                            // instead.
                            alternativeResult = alternative()
                        } catch (e: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, e, "")
                        }
                        continuation.resume(alternativeResult)
                    } else {
                        try {
                            // A failing lambda does not discard the fetched object; it is logged
                            // and the object is still returned.
                            lambda(result)
                        } catch (e: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, e)
                        }
                        continuation.resume(result)
                    }
                }
            }
        }

    /**
     * Get ReadingList
     *
     * launches a new coroutine on Dispatchers.IO to read from the database
     *
     * @param database database holding the stored ReadingList
     */
    suspend fun getReadingListFromRoom(database: JPRoomDatabase): ReadingListWithOffset =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // Unlike the OrNull variant, an exception thrown here propagates to the
                    // caller's scope.
                    continuation.resumeWith(runCatching { database.readingListFromRoomSuspend() })
                }
            }
        }

    /**
     * Get ReadingList Or Null
     *
     * Executes [getReadingListFromRoom] on Dispatchers.IO and returns null if it fails
     *
     * @param database database holding the stored ReadingList
     */
    suspend fun getReadingListFromRoomOrNull(database: JPRoomDatabase): ReadingListWithOffset? =
        coroutineScope {
            suspendCoroutine<ReadingListWithOffset?> { continuation ->
                launch(Dispatchers.IO) {
                    val readingList = try {
                        // Any failure while reading, including a missing stored list, is turned
                        // into null so callers can fall back.
                        getReadingListFromRoom(database)
                    } catch (e: Exception) {
                        null
                    }
                    continuation.resume(readingList)
                }
            }
        }
}
