/*
 * Empties the stored reading list, skipping a null database.
 */
package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase

internal fun clearReadingListDeleteTask(offlineDatabase: JPRoomDatabase?) {
    offlineDatabase?.readingListDao()?.clear()
}
