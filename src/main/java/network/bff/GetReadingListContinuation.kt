/*
 * Resolves one reading-list page according to a SyncMode, working on the IO dispatcher and
 * resuming the suspended caller with the result. OFFLINE reads the database cache. ONLINE and
 * INITIAL send a PUT with the body to the paged endpoint, save the first page and fall back to the
 * cache on failure. The two fallback modes chain these through BffService.getReadingList in
 * opposite orders.
 */
package network.bff

import app.network.bff.SyncMode
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import network.bff.BffService.HttpMethod2
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun getReadingList(
        syncMode: SyncMode,
        database: JPRoomDatabase?,
        readingListRequestBody: RequestBody,
        offset: Int
): ReadingListWithOffset? {

    val bffService = BffService

    return coroutineScope {
        suspendCoroutine<ReadingListWithOffset?> { continuation ->
            launch(Dispatchers.IO) {
                val result = when (syncMode) {
                    SyncMode.OFFLINE -> {
                        loadFromDatabase(database)
                    }
                    // Cache first; a cached list with zero items counts as a miss, so it triggers
                    // an online-with-fallback fetch just like a null result would.
                    SyncMode.OFFLINE_WITH_FALLBACK -> {
                        bffService.getReadingList(readingListRequestBody, offset, SyncMode.OFFLINE)
                                ?.takeIf { readingListCache -> readingListCache.readingListItems.isNotEmpty() }
                                ?: bffService.getReadingList(readingListRequestBody, offset,
                                        SyncMode.ONLINE_WITH_FALLBACK)
                    }
                    // Network first; a null online result falls back to the offline cache.
                    SyncMode.ONLINE_WITH_FALLBACK -> {
                        bffService.getReadingList(readingListRequestBody, offset, SyncMode.ONLINE)
                                ?: bffService.getReadingList(readingListRequestBody, offset,
                                        SyncMode.OFFLINE)
                    }
                    SyncMode.ONLINE, SyncMode.INITIAL -> {

                        // The page offset travels as a query parameter, while the request body
                        // goes with the PUT below.
                        val request = bffUrlBuilder("api.newsreader.example")
                                .addPathSegment("readingListWithPaging")
                                .addQueryParameter("siteName", "mediawatch")
                                .addQueryParameter("offset", offset.toString())
                                .build()

                        // readingListSaveHandler launches in the surrounding launch scope, so
                        // coroutineScope also waits for that save before returning; the fallback
                        // reads the database only when the fetch returns null.
                        getObjectOrNullFromHttpUrlAndInvoke(
                                request,
                                Request.Builder(),
                                RequestMethod(HttpMethod2.PUT, readingListRequestBody),
                                { fetchedReadingListWithOffset -> readingListSaveHandler(fetchedReadingListWithOffset, database) },
                                { loadFromDatabase(database) }
                        )
                    }
                }
                continuation.resume(result)
            }
        }
    }
}
