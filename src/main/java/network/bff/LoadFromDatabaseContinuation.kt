package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase

/**
 * Returns the cached reading list from BFFService, or null.
 */
suspend fun loadFromDatabase(database: JPRoomDatabase): ReadingListWithOffset? {
    return BFFService.getReadingListFromCache(database)
}
