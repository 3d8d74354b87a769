package network.bff

import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncResult
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import network.bff.BffService.HttpMethod2
import network.bff.BffService.RequestMethod
import okhttp3.Request
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Downloads the frontpages for the ids in one request, stores those that came back, and resumes
 * the continuation once: OK with the map, or NO_NET / GENERAL_ERROR when nothing could be read.
 */
internal class FrontpageMapDownloadCoroutine(
    private val frontpageIds: Set<String>,
    private val continuation: Continuation<Pair<SyncResult, Map<String, Frontpage>?>>,
    private val database: JPRoomDatabase?
) {
    suspend fun run() {
        val url = FrontpageMapLoader.addFrontpageIds(
            bffUrlBuilder("app-bff.newsroom.example").addPathSegments("frapi/frontpageMap"),
            frontpageIds
        )
            .addQueryParameter("siteName", "mediawatch")
            .build()

        // Null when the request, the decoder, the body or the parse failed.
        val frontpageMap = fetchFrontpageMap(url, Request.Builder(), RequestMethod(HttpMethod2.GET, null))
        // Only a fetched map is saved; a failed fetch leaves the stored frontpages as they are.
        frontpageMap?.let { BffService.run { it.saveFrontpages(database) } }

        continuation.resume(
            when {
                frontpageMap != null -> SyncResult.OK to frontpageMap
                // Connectivity is checked only after a failure, so any failure while offline is
                // reported as NO_NET.
                !NetworkConnectivityMonitor.isConnected() -> SyncResult.NO_NET to null
                else -> SyncResult.GENERAL_ERROR to null
            }
        )
    }
}
