package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches a service page: a fetched page is handed to the store step and returned; otherwise the
 * fetch step's page, the stored copy, is returned.
 */
class ServicePageFromHttpUrlAndInvoke(
    private val url: HttpUrl,
    private val requestBuilder: Request.Builder,
    private val requestMethod: BffService.RequestMethod,
    private val storeServicePage: StoreServicePageCoroutine,
    private val fetchServicePage: FetchServicePageCoroutine
) {
    /**
     * Suspends until the request launched in the given scope resumes it.
     */
    suspend fun run(scope: CoroutineScope): ServicePage? = suspendCoroutine { continuation ->
        scope.launch(Dispatchers.IO) {
            // The launch follows the given scope's lifetime and cancellation, not the caller's.
            // The first lambda receives a fetched page; the second supplies the stored copy.
            continuation.resume(
                BffService.getObjectOrNullFromHttpUrlAndInvoke<ServicePage>(
                    url,
                    requestBuilder,
                    requestMethod,
                    { storeServicePage(it) },
                    { fetchServicePage() }
                )
            )
        }
    }
}
