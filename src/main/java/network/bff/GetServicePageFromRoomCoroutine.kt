package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

class GetServicePageFromRoomCoroutine(
    private val serviceId: String,
    private val db: JPRoomDatabase?) {

    /**
     * Suspends until the launched query resumes it; a null db is passed on to the query unchanged.
     */
    suspend fun run(scope: CoroutineScope): ServicePage? {
        // The query runs in a job of the given scope and resumes this call with its result
        return suspendCoroutine { continuation ->
            scope.launch(Dispatchers.Default) {
                // The query job resumes the continuation itself; this call only launches it.
                GetServicePageFromRoomQueryCoroutine(serviceId, db, continuation).run()
            }
        }
    }
}
