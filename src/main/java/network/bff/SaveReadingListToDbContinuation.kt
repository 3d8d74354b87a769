package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase

/**
 * Delegates the write to BFFService.saveReadingList.
 */
suspend fun saveReadingListToDb(offset: ReadingListWithOffset, database: JPRoomDatabase) {
    BFFService.saveReadingList(offset, database)
}
