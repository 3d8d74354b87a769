/*
 * Launches the reading-list write on the IO dispatcher in the receiver scope and returns its Job,
 * so callers may join or cancel it.
 */
package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.insertReadingListRoomCoroutine(
    postId: String,
    isInReadingList: Boolean,
    roomDatabase: JPRoomDatabase?
) =
    launch(Dispatchers.IO) { insertReadingListRoomInnerCoroutine(postId, isInReadingList, roomDatabase) }
