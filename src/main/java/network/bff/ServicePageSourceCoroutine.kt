/*
 * Gets a service page in the way the SyncMode selects and resumes the continuation with it. The
 * fallback modes try one source and turn to the other only when the first gives null. ONLINE and
 * INITIAL build a capi/service request and run it through ServicePageFromHttpUrlAndInvoke with
 * store and fetch helpers for the same id.
 */
package network.bff

import app.network.bff.SyncMode
import app.ui.extractAnyServiceId
import dk.jp.android.entities.capi.servicePage.ServicePage
import okhttp3.Request
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ServicePageSourceCoroutine(
    private val serviceId: String,
    private val continuation: Continuation<ServicePage?>,
    private val source: SyncMode
) {

    suspend fun run() {
        // When extractAnyServiceId finds no id, the continuation is resumed with null at once and
        // no source is tried.
        val extractedServiceId = serviceId.extractAnyServiceId()
        if (extractedServiceId == null) {
            continuation.resume(null)
            return
        }
        val servicePage = when (source) {
            SyncMode.OFFLINE -> {
                BffService.loadServicePageFromRoom(serviceId)
            }
            SyncMode.OFFLINE_WITH_FALLBACK -> {
                BffService.getServicePage(serviceId, SyncMode.OFFLINE)
                    ?: BffService.getServicePage(serviceId, SyncMode.ONLINE)
            }
            SyncMode.ONLINE_WITH_FALLBACK -> {
                BffService.getServicePage(serviceId, SyncMode.ONLINE)
                    ?: BffService.getServicePage(serviceId, SyncMode.OFFLINE)
            }
            SyncMode.ONLINE, SyncMode.INITIAL -> {
                // The query parameter carries the extracted id, but the store and fetch helpers
                // are given the unextracted serviceId.
                val request = bffUrlBuilder("app-bff.newsroom.example")
                    .addPathSegments("capi/service")
                    .addQueryParameter("serviceId", extractedServiceId)
                    .addQueryParameter("siteName", "mediawatch")
                    .build()

                // coroutineScope does not return until every child started in it has finished, and
                // its value is what run returns.
                coroutineScope {
                    val fetchFromNetworkCoroutine = ServicePageFromHttpUrlAndInvoke(request, Request.Builder(),
                            BffService.RequestMethod(BffService.HttpMethod2.GET, null),
                            StoreServicePageCoroutine(this@ServicePageSourceCoroutine.serviceId),
                            FetchServicePageCoroutine(this@ServicePageSourceCoroutine.serviceId))
                    fetchFromNetworkCoroutine.run(this)
                }
            }
        }
        continuation.resume(servicePage)
    }
}
