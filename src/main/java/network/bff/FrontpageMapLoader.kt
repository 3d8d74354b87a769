/*
 * Resolves the menu's frontpage ids into a map of id to Frontpage, plus a SyncResult telling where
 * the content came from. load chooses its path by SyncMode: a first BffService.getFrontpage pass
 * whose missing ids are filled from the other source, a cache-only read, or a full download. Work
 * runs on the IO dispatcher in the caller's scope, and the caller stays suspended until a branch
 * resumes the continuation.
 */
package network.bff

import app.network.bff.SyncMode
import app.network.bff.SyncResult
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import okhttp3.HttpUrl
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class FrontpageMapLoader(
    private val menu: Menu,
    private val mode: SyncMode,
    private val database: JPRoomDatabase?,
) {
    /**
     * Each branch must call c.resume exactly once, because a second resume throws and a missing
     * one leaves the caller suspended for good.
     */
    suspend fun CoroutineScope.load(): Pair<SyncResult, Map<String, Frontpage>?> =
        suspendCoroutine {  c ->
            this.launch(Dispatchers.IO) {


                val frontpageIds = menu.getFrontpageIds()

                when (mode) {
                    SyncMode.ONLINE_WITH_FALLBACK -> {

                        val (onlineResult, onlineContentList) =  BffService.getFrontpage(menu, SyncMode.ONLINE, database)
                        val fromCache =  mutableListOf<String>()
                        val fromOnline =  mutableListOf<String>()

                        // Ids the online pass returned go to fromCache and the rest go to
                        // fromOnline, so a null online map sends every id to fromOnline.
                        frontpageIds.forEach {
                            if (onlineContentList != null && onlineContentList.keys.contains(it)) {
                                fromCache.add(it)
                            } else {
                                fromOnline.add(it)
                            }
                        }
                        if (fromOnline.isEmpty()) {
                            c.resume(onlineResult to onlineContentList)
                        } else {
                            // Ids missing from the online pass are read from the cache, so with
                            // three menu ids and one returned online, two are looked up here.
                            val cacheContent = BffService.run { fromOnline.toSet().getFrontpagesFromCache(database) }
                            // A null map counts as empty, and on a shared key the right-hand cache
                            // entry wins.
                            val mergedContent = (onlineContentList ?: mapOf()) + (cacheContent ?: mapOf())
                            // Reports CACHE when the online pass returned none of the ids, and
                            // otherwise keeps the online result even though some entries came from
                            // the cache.
                            c.resume((if (fromCache.isEmpty()) SyncResult.CACHE else onlineResult) to mergedContent)
                        }
                    }
                    SyncMode.OFFLINE -> {
                        val content = BffService.run { frontpageIds.getFrontpagesFromCache(database) }
                        c.resume(SyncResult.CACHE to content)
                    }

                    SyncMode.OFFLINE_WITH_FALLBACK -> {
                        val (cacheResult, cacheContentList) = BffService.getFrontpage(menu, SyncMode.OFFLINE, database)
                        val fromCache =  mutableListOf<String>()
                        val fromOnline =  mutableListOf<String>()

                        // The same split is made against the cache pass, and the ids it lacks are
                        // downloaded below.
                        frontpageIds.forEach {
                            if (cacheContentList != null && cacheContentList.keys.contains(it)) {
                                fromCache.add(it)
                            } else {
                                fromOnline.add(it)
                            }
                        }
                        if (fromOnline.isEmpty()) {
                            c.resume(cacheResult to cacheContentList)
                        } else {
                            val (remoteResult, remoteContentList) = downloadFrontpageMap(database, fromOnline.toSet())
                            val mergedContent = (cacheContentList ?: mapOf()) + (remoteContentList ?: mapOf())
                            // The download result is reported only when the cache held none of the
                            // ids.
                            c.resume((if (fromCache.isEmpty()) remoteResult else cacheResult) to mergedContent)
                        }
                    }
                    else -> {
                        // Download all frontpages directly.
                        c.resume(downloadFrontpageMap(database, frontpageIds))
                    }
                }
            }
        }

    /**
     * Returns whatever FrontpageMapDownloadCoroutine resumes the handed-over continuation with,
     * and stays suspended until then.
     */
    private suspend fun downloadFrontpageMap(database: JPRoomDatabase?, frontpageIds: Set<String>) : Pair<SyncResult, Map<String, Frontpage>?> = coroutineScope {
        suspendCoroutine { c ->
            this.launch(Dispatchers.IO) {
                FrontpageMapDownloadCoroutine(frontpageIds, c, database).run()
            }
        }
    }



    companion object {
        /**
         * Adds one repeated frontpageId parameter per id, so ids a and b give
         * frontpageId=a&frontpageId=b, and an empty set leaves the builder as it was.
         */
        fun addFrontpageIds(builder: HttpUrl.Builder, frontpageIds: Set<String>): HttpUrl.Builder {
            for (frontpageId in frontpageIds) {
                builder.addQueryParameter("frontpageId", frontpageId)
            }

            return builder
        }
    }
}
