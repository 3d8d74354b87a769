package network.bff

import app.network.bff.SyncMode
import app.network.bff.SyncResult
import app.network.serialization.JsonContentFormat
import app.network.serialization.WrappedContentFormat
import app.ui.ArticleUrls
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object BffService {

    suspend fun getArticleMap(
        articleIds: Set<String>,
        syncMode: SyncMode
    ): Pair<SyncResult, Map<String, Article>?> = coroutineScope {

        // Always reports OK with a null map, so the download paths add no articles to the result.
        suspend fun downloadArticleMap(cleanedIds: Set<String>): Pair<SyncResult, Map<String, Article>?> {
            return Pair(SyncResult.OK, null)
        }

        suspendCoroutine<Pair<SyncResult, Map<String, Article>?>> { continuation ->
            launch(Dispatchers.Default) {
                // Ids are normalised before lookup, and ids that yield null are dropped, so the
                // returned map can hold fewer keys than were passed in.
                val cleanedIds =
                    articleIds.mapNotNull { ArticleUrls.extractArticleIdOrFallback(it, removeOverFlex = true) }
                        .toSet()

                val articleMap: Pair<SyncResult, Map<String, Article>?> = when (syncMode) {
                    // A null cache lookup yields OK with a null map, not an error status.
                    SyncMode.OFFLINE -> getArticles(cleanedIds)?.let { Pair(SyncResult.CACHE, it) }
                        ?: Pair(SyncResult.OK, null)

                    SyncMode.OFFLINE_WITH_FALLBACK -> {
                        val response = getArticleMap(cleanedIds, SyncMode.OFFLINE)
                        // An id counts as found only when the offline map is non-null and holds
                        // it; a null map puts every id in missing.
                        val (found, missing) =
                            cleanedIds.partition { response.second?.keys?.contains(it) == true }

                        if (missing.isEmpty()) {
                            response
                        } else {
                            // Download whatever the local cache could not provide
                            val missingResult = downloadArticleMap(missing.toSet())

                            // Cache entries come first and downloaded entries second, so on a
                            // duplicate key the downloaded article wins. A null half counts as
                            // empty.
                            val result = (response.second ?: emptyMap()) + (missingResult.second ?: emptyMap())
                            // When the cache found none of the ids, the download alone decides the
                            // status; otherwise the cache status is kept even if part of the set
                            // came from the network.
                            val status = if (found.isEmpty()) missingResult.first else response.first

                            Pair(status, result)
                        }
                    }

                    SyncMode.ONLINE_WITH_FALLBACK -> {
                        val response = getArticleMap(cleanedIds, SyncMode.ONLINE)
                        val missing =
                            cleanedIds.partition { response.second?.keys?.contains(it) == true }.second

                        if (missing.isEmpty()) {
                            response
                        } else {
                            // Take whatever the network could not provide from the local cache
                            val missingResult = getArticles(missing.toSet())

                            val result = (response.second ?: emptyMap()) + (missingResult ?: emptyMap())
                            // Any network status other than OK becomes CACHE once cached articles
                            // fill the gaps; an OK response keeps OK.
                            val status = if (response.first != SyncResult.OK) SyncResult.CACHE else response.first

                            Pair(status, result)
                        }
                    }

                    else -> downloadArticleMap(cleanedIds)
                }

                // The continuation is resumed once, after the whole when block, so every branch
                // must produce a value or the caller never resumes.
                continuation.resume(articleMap)
            }
        }
    }

    suspend fun insertJobAdsInRoom(
        jobAds: List<JobAd>,
        jpRoomDatabase: JPRoomDatabase
    ) {
        // coroutineScope waits for the launched insert, so this returns only after insertAll
        // finishes.
        coroutineScope<Unit> {
            launch(Dispatchers.Default) {
                jpRoomDatabase.jobAdDao()
                    .insertAll(jobAds)
            }
        }
    }

    private suspend inline fun <reified T> getObjectOrNullFromHttpUrl(
        url: HttpUrl,
        requestBuilder: Request.Builder,
        requestConfig: RequestConfig
    ): T? = coroutineScope {
        suspendCoroutine<T?> { continuation ->
            launch(Dispatchers.Default) {
                val response = fetchResponse(url, requestBuilder, requestConfig)
                var result: T? = null
                if (response != null) {
                    val body = response.body
                    try {
                        // Only a plain JsonContentFormat, or a wrapped one whose delegate is
                        // JsonContentFormat, can decode; any other format throws and falls into
                        // the outer catch, so the result stays null.
                        val json = when (val format = contentFormat) {
                            is JsonContentFormat -> format.json
                            is WrappedContentFormat -> (format.delegate as? JsonContentFormat)?.json
                                ?: throw IllegalArgumentException()
                            else -> throw IllegalArgumentException()
                        }
                        // A null or blank body is skipped without logging and gives a null result.
                        if (!body.isNullOrBlank()) {
                            try {
                                // A decode failure is logged with the url as a custom key and
                                // leaves the result null instead of propagating.
                                result = json.decodeFromString<T>(body)
                            } catch (e: Exception) {
                                crashlytics?.setCustomKey("url", url.toString())
                                JPLog.e(crashlytics, TAG, e, "")
                            }
                        }
                    } catch (e: Exception) {
                        crashlytics?.setCustomKey("url", url.toString())
                        JPLog.e(crashlytics, TAG, e, "")
                    }
                }
                continuation.resume(result)
            }
        }
    }

    private suspend inline fun <reified T> getObjectOrNullFromHttpUrlAndInvoke(
        url: HttpUrl,
        requestBuilder: Request.Builder,
        requestConfig: RequestConfig,
        noinline onResult: suspend (T) -> Unit,
        noinline onNull: suspend () -> T?
    ): T? = coroutineScope {
        suspendCoroutine<T?> { continuation ->
            launch(Dispatchers.Default) {
                val result = getObjectOrNullFromHttpUrl<T>(url, requestBuilder, requestConfig)
                if (result == null) {
                    var fallback: T? = null
                    try {
                        // A failing fallback is logged and gives null, so the caller gets null
                        // instead of an exception.
                        fallback = onNull()
                    } catch (e: Exception) {
                        crashlytics?.setCustomKey("url", url.toString())
                        JPLog.e(crashlytics, TAG, e, "")
                    }
                    continuation.resume(fallback)
                } else {
                    try {
                        // An exception from onResult is only logged; the fetched object is still
                        // returned.
                        onResult(result)
                    } catch (e: Exception) {
                        crashlytics?.setCustomKey("url", url.toString())
                        JPLog.e(crashlytics, TAG, e)
                    }
                    continuation.resume(result)
                }
            }
        }
    }
}
