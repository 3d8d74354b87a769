/*
 * Persists a reading-list page through a member extension that can only be called with BffService
 * as its receiver.
 */
package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase

/**
 * Delegates the write to BffService.saveReadingList.
 */
suspend fun saveReadingListToDb(offset: ReadingListWithOffset, database: JPRoomDatabase?) {
    BffService.run { offset.saveReadingList(database) }
}
