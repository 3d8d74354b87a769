/*
 * Fetches a map of articles by id from a backend endpoint and stores the menu as JSON in Room.
 * getArticleMap runs the download on the IO dispatcher. It builds the request URL and attaches the
 * cached lastModified values. It sorts the result into a SyncResult and passes the downloaded map
 * along unchanged. insertMenuInRoom takes its JSON codec from the cache provider, either directly
 * or through a wrapper, and inserts a MenuEntity. Every failure there is logged instead of thrown.
 */
package network.bff

import app.cache.MenuEntity
import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncMode
import app.network.bff.SyncResult
import app.storage.CacheProviderWithClient
import app.storage.CacheProviderWrapper
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import hm.a0_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import okhttp3.HttpUrl

object BFFService {

    /**
     * Suspends until the nested download resumes its continuation, so the caller gets the pair
     * only after the request and its classification finish.
     */
    suspend fun getArticleMap(
        articleIds: Set<String>,
        syncMode: SyncMode,
    ): Pair<SyncResult, Map<String, Article>?> = coroutineScope {
        // The outer continuation is resumed exactly once, with whatever downloadArticleMap
        // returns, so the work here runs on Dispatchers.IO while coroutineScope keeps the launched
        // job tied to the caller.
        suspendCoroutine { articleMapContinuation ->
            launch(Dispatchers.IO) {

                suspend fun downloadArticleMap(
                    articleIds: Set<String>,
                ): Pair<SyncResult, Map<String, Article>?> = coroutineScope {
                    suspendCoroutine { continuation ->
                        launch(Dispatchers.IO) {
                            when {
                                // An empty id set sends no request and returns OK with an empty
                                // map.
                                articleIds.isEmpty() -> continuation.resume(SyncResult.OK to emptyMap())
                                else -> {
                                    // lastModified of the cached copy per article id, null when the cache can't be read
                                    val cachedArticleMap = try {
                                        getCachedArticleMap(articleIds)
                                    } catch (e: Exception) {
                                        // A failing cache read only drops the lastModified hints;
                                        // the request still goes out for every id.
                                        null
                                    }?.mapValues {
                                        it.value.lastModified
                                    }

                                    val postBody = a0_2.a_2()

                                    val request = HttpUrl.Builder()
                                        .scheme("https")
                                        .host("app-bff.newsroom.example")
                                        .addPathSegments("capi/articleMap")
                                        .apply {
                                            // Every id becomes a repeated articleId query
                                            // parameter, but only ids with a cached lastModified
                                            // reach postBody. For ids {a, b} with only a cached,
                                            // the URL carries
                                            // articleId=a&articleId=b&siteName=mediawatch, and
                                            // postBody gets only a.
                                            articleIds.forEach { articleId ->
                                                addQueryParameter("articleId", articleId)
                                                cachedArticleMap?.get(articleId)?.also { lastModified ->
                                                    postBody.a(articleId, lastModified)
                                                }
                                            }
                                        }
                                        .addQueryParameter("siteName", "mediawatch")
                                        .build()

                                    // storeArticleMap is handed in as the callback for the parsed
                                    // map, and the second lambda yields null, so articleMap may be
                                    // null.
                                    val articleMap = getObjectOrNullFromHttpUrlAndInvoke<Map<String, Article>>(
                                        request,
                                        postBody,
                                        RequestMethodHolder(RequestMethod.GET),
                                        { article ->
                                            storeArticleMap(article)
                                        },
                                        { null },
                                    )

                                    // Connectivity is checked after the request has returned, not
                                    // before it is sent.
                                    val hasConnection = NetworkConnectivityMonitor.isConnected()

                                    continuation.resume(
                                        when {
                                            // Without a connection the result is NO_NET even when
                                            // a map came back. Otherwise a non-null map means OK
                                            // and a null map means GENERAL_ERROR.
                                            !hasConnection -> SyncResult.NO_NET to articleMap
                                            articleMap != null -> SyncResult.OK to articleMap
                                            else -> SyncResult.GENERAL_ERROR to articleMap
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                articleMapContinuation.resume(downloadArticleMap(articleIds))
            }
        }
    }

    /**
     * Returns only after the launched insert job has finished, because coroutineScope waits for
     * its children.
     */
    suspend fun insertMenuInRoom(
        menu: Menu?,
        database: JPRoomDatabase?,
    ): Unit = coroutineScope {
        launch(Dispatchers.IO) {
            try {

                // The provider, tag and crashlytics are fetched inside the try, so a failure while
                // getting them is logged by the outer catch.
                val cacheProvider = getCacheProvider()
                val tag = getTag()
                val crashlytics = getCrashlytics()

                // Only a CacheProviderWithClient, used directly or as the inner provider of a
                // CacheProviderWrapper, supplies the codec. Any other provider throws
                // IllegalArgumentException, which the outer catch logs.
                val json = when (cacheProvider) {
                    is CacheProviderWithClient -> {
                        val jsonCodec = cacheProvider.jsonCodec
                        // A null menu, or an encoding failure, leaves json null, so nothing is
                        // inserted.
                        menu?.let {
                            try {
                                jsonCodec.encodeToString(menu)
                            } catch (e: Exception) {
                                JPLog.logException(crashlytics, tag, e, "")
                                null
                            }
                        }
                    }

                    is CacheProviderWrapper -> when (cacheProvider.inner) {
                        is CacheProviderWithClient -> {
                            val jsonCodec = cacheProvider.inner.jsonCodec
                            menu?.let {
                                try {
                                    jsonCodec.encodeToString(menu)
                                } catch (e: Exception) {
                                    JPLog.logException(crashlytics, tag, e, "")
                                    null
                                }
                            }
                        }

                        else -> throw IllegalArgumentException()
                    }

                    else -> throw IllegalArgumentException()
                }
                json?.let {
                    // A null database also skips the insert without any log.
                    database?.let { jpRoomDatabase ->
                        try {
                            jpRoomDatabase.menuDao
                                .insert(MenuEntity(json = json))
                        } catch (e: Exception) {
                            // Insert failures are logged here and do not reach the outer catch.
                            JPLog.logException(getCrashlytics(), getTag(), e)
                        }
                    }
                }
            } catch (e: Exception) {

                JPLog.logException(getCrashlytics(), getTag(), e, "")
            }
        }
    }
}
