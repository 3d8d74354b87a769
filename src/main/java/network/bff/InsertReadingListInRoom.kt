/*
 * Encodes a reading list with encodeToCache and saves it as a ConfigEntity through the
 * reading-list DAO. The write runs in a child coroutine on IO, and withContext returns only after
 * that child finishes, so the caller still suspends for the whole write.
 */
package network.bff

import app.cache.ConfigEntity
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun BffService.insertReadingListInRoom(readingList: ReadingListWithOffset?, roomDb: JPRoomDatabase?) = withContext(
    Dispatchers.IO) {
    launch(Dispatchers.IO) {
        insertReadingListInRoomWrite(readingList, roomDb)
    }
}


private suspend fun BffService.insertReadingListInRoomWrite(readingList: ReadingListWithOffset?, roomDb: JPRoomDatabase?) {
    try {
        val clientEncoded = encodeToCache(readingList)

        // A null encoding or a null database skips the write without logging anything.
        clientEncoded?.let {
            roomDb?.let { database ->
                try {
                    database.readingListDao().setConfig(ConfigEntity(it))
                } catch (e: Exception){
                    JPLog.e(getCrashlytics(), TAG, e)
                }
            }
        }
    }catch (e: Exception){
        JPLog.e(getCrashlytics(), TAG, e, "")
    }
}
