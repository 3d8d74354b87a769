package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.coroutineScope

/**
 * Deletes entries past the expiration date
 *
 * @param roomDatabase the [JPRoomDatabase] that the delete should be executer against
 */
internal suspend fun deleteExpiredCoroutine(roomDatabase: JPRoomDatabase?): Unit? {
    // Returns null without a database and Unit once every dao has been passed to
    // deleteExpiredEntries.
    return coroutineScope {
        // Without a database there is nothing to delete
        roomDatabase ?: return@coroutineScope null

        // Covers the six cached tables that have a delete by expiry; a new table needs adding
        // here to be pruned.
        val daos = listOf(
            roomDatabase.articleDao(),
            roomDatabase.frontpageDao(),
            roomDatabase.jobAdsDao(),
            roomDatabase.articleInReadingListDao(),
            roomDatabase.readingListDao(),
            roomDatabase.servicePageDao()
        )

        for (dao in daos) {
            // Runs in list order, one dao at a time.
            BffService.deleteExpired(dao)
        }
    }
}
