/*
 * Looks up each requested id in the service page table, decodes the stored JSON and resumes the
 * continuation with the decoded pages keyed by BffService.servicePageKey, not by the requested id.
 */
package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal fun getServicePagesFromRoomBlock(roomDatabase: JPRoomDatabase?,
                                          cont: Continuation<MutableMap<String, ServicePage>>,
                                          articleIds: List<String>) {
    val servicePages = ConcurrentHashMap<String, ServicePage>()
    roomDatabase?.let { room ->
        for (id: String in articleIds) {
            try {
                // Ids without a stored row are skipped, and an exception for one id is logged
                // without stopping the loop.
                val entity = room.servicePageDao().getServicePage(id) ?: continue
                // Pages that could not be decoded are skipped
                val servicePage = BffService.getAs<ServicePage>(entity.servicePageJson)
                if (servicePage != null) {
                    servicePages[BffService.servicePageKey(servicePage)] = servicePage
                }
            } catch (exception: Exception) {
                JPLog.e(BffService.getCrashlytics(), BffService.TAG, exception)
            }
        }
    }
    // Always resumes, with an empty map when the database is null.
    cont.resume(servicePages)
}
