/*
 * Encodes each frontpage to cached JSON and writes the results to Room in a single batch insert,
 * logging any failure rather than throwing it.
 */
package network.bff

import app.cache.FrontpageEntity
import app.dns.nullIfEmpty
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

@OptIn(ExperimentalJPNetworkAPI::class)
internal fun insertFrontpageMapRoomInnerCoroutine(
    frontpageMap: Map<String, Frontpage>,
    roomDatabase: JPRoomDatabase?
) {

    // Entries whose encoding throws or yields null are dropped, so {a: ok, b: throws} stores only
    // the entity for key a.
    frontpageMap.mapNotNull {
        try {
            BffService.encodeToCache(it.value)?.let { frontpageJson -> FrontpageEntity(it.key, frontpageJson) }
        } catch (e: Exception) {
            JPLog.logException(
                BffService.getCrashlytics(),
                BffService.TAG,
                e,
                ""
            )
            null
        }
    }
        .nullIfEmpty()
        ?.toTypedArray()
        ?.let { frontpageEntities ->
            roomDatabase?.let {
                // Reached only if at least one entry encoded and the database is non-null, so
                // nothing is written for an empty map.
                try {
                    it.frontpageDao()
                        .insertFrontpages(*frontpageEntities)
                } catch (e: Exception) {
                    JPLog.logException(
                        BffService.getCrashlytics(),
                        BffService.TAG,
                        e
                    )
                }
            }
        }
}
