package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase

/**
 * Returns the cached reading list from BffService, or null.
 */
suspend fun loadFromDatabase(database: JPRoomDatabase?): ReadingListWithOffset? {
    return BffService.loadReadingListFromCache(database)
}
