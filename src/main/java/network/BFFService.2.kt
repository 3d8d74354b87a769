/*
 * Reads stored frontpage data for articles from a Room database and decodes it, and sends a DELETE
 * request that removes a reading-list entry. Each public method wraps its work the same way: it
 * suspends the caller with suspendCoroutine, launches the work on Dispatchers.IO inside
 * coroutineScope, and resumes once with the result. The object holds no state of its own and
 * relies on helpers declared elsewhere for the database, JSON provider, logging and HTTP.
 */
package network

import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import fg.ClearResult
import hm.a0_2
import hm.b0_2
import hm.v_2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.decodeFromString
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap
import mh.CacheProviderWithClient
import mh.CacheProviderWrapper

object BFFService {

    suspend fun getFrontpageMapFromRoom(
        articleIds: Set<String>,
        database: JPRoomDatabase
    ): Map<String, Frontpage> {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // Collects decoded frontpages by article id, so ids with no stored status or
                    // no decodable JSON are left out; for ids {"a","b"} where only "a" has valid
                    // JSON, the result is {"a" -> frontpage}.
                    val map: MutableMap<String, Frontpage> = ConcurrentHashMap()
                    try {
                        articleIds.forEach { id ->
                            getArticleStatus(id, database)?.let { article ->
                                try {
                                    val provider = jsonProvider
                                    val json = article.frontpageJson
                                    // Only a provider holding a serializer (directly or wrapped) can decode
                                    val serialJson = when (provider) {
                                        is CacheProviderWithClient -> provider.json
                                        is CacheProviderWrapper -> {
                                            val inner = provider.delegate
                                            // A wrapper whose delegate has no serializer throws
                                            // here, and the inner catch logs it and skips only
                                            // this id, so with such a provider every id is skipped
                                            // and the map comes back empty.
                                            if (inner !is CacheProviderWithClient) throw IllegalArgumentException()
                                            inner.json
                                        }
                                        else -> throw IllegalArgumentException()
                                    }
                                    // Null or blank JSON yields no frontpage without being logged,
                                    // while JSON that fails to decode is logged and also skipped.
                                    val frontpage = json?.let {
                                        if (it.isNotBlank()) {
                                            try {
                                                serialJson.decodeFromString<Frontpage>(it)
                                            } catch (e: Exception) {
                                                JPLog.logException(crashlytics, TAG, e, "")
                                                null
                                            }
                                        } else null
                                    }
                                    if (frontpage != null) {
                                        map[id] = frontpage
                                    }
                                } catch (e: Exception) {
                                    JPLog.logException(crashlytics, TAG, e)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        JPLog.logException(crashlytics, TAG, e)
                    }
                    // Both catch blocks end up here, so the continuation is resumed exactly once
                    // even when reading fails part way, returning whatever entries were decoded so
                    // far.
                    continuation.resume(map)
                }
            }
        }
    }

    private suspend fun isArticleInReadingListFromRoomOrNullAsync(
        id: String,
        database: JPRoomDatabase
    ): Deferred<Boolean?> = coroutineScope {
        // coroutineScope waits for this child to finish, so the Deferred it returns is already
        // complete; any exception from isArticleSaved is turned into null rather than thrown.
        async(Dispatchers.IO) {
            try {
                isArticleSaved(id, database).await()
            } catch (ex: Exception) {
                null
            }
        }
    }

    suspend fun getFrontpageMapFromRoomOrNull(
        articleIds: Set<String>,
        database: JPRoomDatabase
    ): Map<String, Frontpage>? {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // Null signals that reading failed, while an empty map means no ids were
                    // given; an empty set skips the database entirely.
                    val map: Map<String, Frontpage>? = try {
                        if (articleIds.isEmpty()) emptyMap() else getFrontpagesFromRoom(
                            articleIds,
                            database
                        )
                    } catch (ex: Exception) {
                        null
                    }

                    continuation.resume(map)
                }
            }
        }
    }

    suspend fun removeArticleFromReadingList(
        id: Int,
        body: b0_2
    ): ClearResult {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    val request =
                        v_2.a_2().C("https")
                            .r("backend.example")
                            .a("readingListEntry/$id")
                            .b("siteName", "examplesite").e()

                    val result = executeRequest(
                        request = request,
                        a0_2.a_2(),
                        method = RequestMethod(HttpMethod.DELETE, body)
                    )?.let { response ->
                        when (response.responseCode) {
                            HttpURLConnection.HTTP_NO_CONTENT -> ClearResult.REMOVED
                            HttpURLConnection.HTTP_UNAUTHORIZED -> ClearResult.UNAUTHORIZED
                            else -> ClearResult.FAILED
                        }
                    } ?: ClearResult.FAILED

                    continuation.resume(result)
                }
            }
        }
    }
}
