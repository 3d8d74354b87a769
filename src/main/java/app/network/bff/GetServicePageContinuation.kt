/*
 * Returns the service page with the given id from the in-memory set. If that set is empty, it
 * first tries to fill it from templates synced out of the Firestore cache. Every read and write of
 * the set runs on the main dispatcher.
 */
package app.network.bff

import com.google.firebase.firestore.Source
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun FirestoreRepository.getServicePage(serviceId: String): ServicePage? {
    val sp = withContext(Dispatchers.Main) {
        getServicePageIsEmptyCheck()
    }
    if (sp) {
        // only loaded from the local cache while nothing is held in memory
        val s = try {
            // Only the first element of the syncTemplates result, a list of deferred pages, is
            // used and awaited here.
            val servicePagesAsync = coroutineScope { syncTemplates(Source.CACHE) }.first

            servicePagesAsync.awaitAll().toSet()
        } catch (ex: Exception) {
            JPLog.d(crashlytics, simpleName, ex, "")
            // Any failure is logged and leaves the set unchanged, so the lookup below returns
            // null.
            null
        }
        if (!s.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                getServicePageSaveResults(s)
            }
        }
    }
    return withContext(Dispatchers.Main) {
        getServicePageFindResult(serviceId)
    }
}
