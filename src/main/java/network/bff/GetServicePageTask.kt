/*
 * Loads the service page from the API and turns any exception into null, so callers see failure as
 * absence.
 */
package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase

internal suspend fun getServicePageTask(
    androidId: String,
    offlineDatabase: JPRoomDatabase?,
): ServicePage? {
    return try {
        BffService.loadServicePageFromAPI(
            androidId,
            offlineDatabase,
        )
    } catch (e: Exception) {
        null
    }
}
