/*
 * Hands a fetched reading-list page to a database write launched on the IO dispatcher in the
 * receiver scope and returns without waiting for it; pages with a nonzero offsetCurrent produce no
 * write.
 */
package network.bff

import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun CoroutineScope.readingListSaveHandler(
        fetchedReadingListWithOffset: ReadingListWithOffset,
        database: JPRoomDatabase?
) {
    // Only the first page is saved to the database
    if (fetchedReadingListWithOffset.offsetCurrent == 0) {
        launch(Dispatchers.IO) {
            saveReadingListToDb(fetchedReadingListWithOffset, database)
        }
    }
}
