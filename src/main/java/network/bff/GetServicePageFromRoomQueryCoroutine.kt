/*
 * Wraps the id in a one-element list, runs BffService's getServicePages extension against the
 * given database and resumes the continuation with the result looked up by that id.
 */
package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class GetServicePageFromRoomQueryCoroutine(
    private val serviceId: String,
    private val db: JPRoomDatabase?,
    private val continuation: Continuation<ServicePage?>) {

    suspend fun run() {
        val servicePage = BffService.run { listOf(serviceId).getServicePages(db) }[serviceId]
        continuation.resume(servicePage)
    }
}
