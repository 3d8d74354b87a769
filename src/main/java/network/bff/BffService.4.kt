/*
 * Loads job ads through suspend functions, each of which launches its work on the IO dispatcher
 * inside coroutineScope and suspends the caller until that work resumes it with the result.
 * getJobAdsScope chooses the source from the SyncMode. Offline mode reads the cache, online modes
 * issue an HTTPS GET for the site's jobs, and the fallback modes chain both through getJobAds. The
 * Room readers decode the stored JSON, or return null when they fail.
 */
package network.bff

import cache.CacheProviderWithClient
import cache.CacheProviderWrapper
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request
import app.network.bff.SyncMode

private suspend fun getJobAdsScope(source: SyncMode,
                    room: JPRoomDatabase) : kotlin.collections.List<JobAd>? = coroutineScope {
    // The result of the work launched on the IO dispatcher resumes the caller.
    suspendCoroutine { cont ->
        launch(Dispatchers.IO) {
            val result : kotlin.collections.List<JobAd>? = when (source) {
                SyncMode.OFFLINE -> {
                    loadJobAdsFromCache(room)
                }
                // The online fetch runs only when the offline call returns null, so a non-null
                // cached list is returned without touching the network.
                SyncMode.OFFLINE_WITH_FALLBACK -> {
                    getJobAds(SyncMode.OFFLINE, room) ?: getJobAds(SyncMode.ONLINE, room)
                }
                SyncMode.ONLINE_WITH_FALLBACK -> {
                    // This is the mirror of the branch above: the cache is read only when the
                    // online call returns null.
                    getJobAds(SyncMode.ONLINE, room) ?: getJobAds(SyncMode.OFFLINE, room)
                }
                // INITIAL takes the same network path as ONLINE.
                SyncMode.ONLINE, SyncMode.INITIAL -> {
                    val builder = HttpUrl.Builder()
                        .scheme("https")
                        .host("app-bff.example")
                        .addPathSegment("jobs")
                        .addQueryParameter("siteName", "mediawatch")


                    val request = Request.Builder()


                    val fetchUrl = builder.build()
                    // The value returned by urlInvokeFetch becomes the result, and saveJobAds and
                    // emptyJobAds are passed to it as the fourth and fifth arguments.
                    urlInvokeFetch(
                        fetchUrl,
                        request,
                        RequestMethod(HttpMethod2.GET, null),
                        saveJobAds(room),
                        emptyJobAds()
                    )
                }
            }
            // The continuation is resumed once, after the when finishes, so the suspended caller
            // receives exactly the value of the chosen branch.
            cont.resume(result)
        }
    }
}

/**
 * A null room skips all work, and the caller is resumed with null.
 */
private suspend fun getJobAdsFromRoomScope(room: JPRoomDatabase?) : kotlin.collections.List<JobAd>? = coroutineScope {
    suspendCoroutine { cont ->
        launch(Dispatchers.IO) {
            var result: kotlin.collections.List<JobAd>? = null
            if (room != null) {
                try {
                    val client = getCacheProvider()

                    val entity = room.jobAdsDao().get()
                    val cached = entity?.jobAdsJson
                    val tag = tag
                    val crashlytics = crashlytics
                    // Only a CacheProviderWithClient supplies the Json, whether it is given
                    // directly or wrapped one level inside a CacheProviderWrapper. Any other
                    // provider throws, and the outer catch leaves result null.
                    val c = when (client) {
                        is CacheProviderWithClient -> {
                            client.json
                        }
                        is CacheProviderWrapper -> {
                            val wrapped = client.provider
                            if (wrapped is CacheProviderWithClient) {
                                wrapped.json
                            } else {
                                throw IllegalArgumentException()
                            }
                        }
                        else -> {
                            throw IllegalArgumentException()
                        }
                    }
                    // Null or whitespace-only JSON gives null without decoding, and a decode
                    // failure is logged and also gives null.
                    result = if(cached != null && !cached.isBlank()) {
                        try {
                            c.decodeFromString<kotlin.collections.List<JobAd>>(cached)
                        } catch (ex: Exception) {
                            JPLog.logException(crashlytics, tag, ex, "")
                            null
                        }
                    } else null
                }
                catch (ex: Exception) {
                    // Reached on provider or DAO errors, and result keeps its initial null.
                    JPLog.logException(crashlytics, tag, ex, "")
                }
            }
            cont.resume(result)
        }
    }
}

private suspend fun getJobAdsFromRoomOrNullScope(room: JPRoomDatabase) : kotlin.collections.List<JobAd>? = coroutineScope {
    suspendCoroutine { cont ->
        launch(Dispatchers.IO) {

            // Any exception from loadJobAdsFromRoom becomes null without being logged.
            val result = try {
                loadJobAdsFromRoom(room)
            } catch (ex: Exception) {
                null
            }
            cont.resume(result)
        }
    }
}
