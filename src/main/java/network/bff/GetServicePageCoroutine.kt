package network.bff

import app.network.bff.SyncMode
import dk.jp.android.entities.capi.servicePage.ServicePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

class GetServicePageCoroutine(private val serviceId: String, private val source: SyncMode) {
    /**
     * Suspends until the launched lookup resumes it; cancelling the scope before then leaves this
     * call suspended.
     */
    suspend fun run(scope: CoroutineScope): ServicePage? {
        // The lookup runs in a job of the given scope and resumes this call with its result
        return suspendCoroutine { continuation ->
            scope.launch(Dispatchers.Default) {
                ServicePageSourceCoroutine(serviceId, continuation, source).run()
            }
        }
    }
}
