package network.bff

import app.network.bff.SyncMode
import app.ui.ArticleUrls
import dk.jp.android.entities.capi.servicePage.ServicePage
import hm.a0_2
import hm.v_2
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ServicePageSourceCoroutine(
    private val serviceId: String,
    private val continuation: Continuation<ServicePage?>,
    private val source: SyncMode
) {

    /**
     * Resumes the continuation exactly once on every path, so the suspended caller always gets a
     * value.
     */
    suspend fun run() {
        // An id with no recognisable service id resumes with null and skips every lookup.
        val extractedServiceId = ArticleUrls.extractAnyServiceId(serviceId)
        if (extractedServiceId == null) {
            continuation.resume(null)
            return
        }
        // The raw id, not the extracted one, keys local storage and fallback lookups.
        val servicePage = when (source) {
            SyncMode.OFFLINE -> {
                BffService.getServicePageFromRoom(serviceId)
            }
            // Local copy first; the network is asked only when that yields null.
            SyncMode.OFFLINE_WITH_FALLBACK -> {
                BffService.getServicePage(serviceId, SyncMode.OFFLINE)
                    ?: BffService.getServicePage(serviceId, SyncMode.ONLINE)
            }
            // Network first; the stored copy is used only when that yields null.
            SyncMode.ONLINE_WITH_FALLBACK -> {
                BffService.getServicePage(serviceId, SyncMode.ONLINE)
                    ?: BffService.getServicePage(serviceId, SyncMode.OFFLINE)
            }
            SyncMode.ONLINE, SyncMode.INITIAL -> {
                // Only the network request uses the extracted service id.
                val request = v_2.a_2()
                    .C("https")
                    .r("app-bff.newsroom.example")
                    .a("capi/service")
                    .b("serviceId", extractedServiceId)
                    .b("siteName", "mediawatch")
                    .e()

                // Waits for the network job and its store and fetch steps before resuming.
                coroutineScope {
                    val fetchFromNetworkCoroutine = ServicePageFromHttpUrlAndInvoke(request, a0_2.a_2(),
                            BffService.RequestMethod(BffService.HttpMethod.GET, null),
                            StoreServicePageCoroutine(this@ServicePageSourceCoroutine.serviceId),
                            FetchServicePageCoroutine(this@ServicePageSourceCoroutine.serviceId))
                    fetchFromNetworkCoroutine.run(this)
                }
            }
        }
        continuation.resume(servicePage)
    }
}
