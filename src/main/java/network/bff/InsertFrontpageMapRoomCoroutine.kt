/*
 * Starts the frontpage insert on the IO dispatcher in the receiver scope and returns at once
 * without the Job, so callers get no result or failure signal.
 */
package network.bff

import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.insertFrontpageMapRoomCoroutine(
    frontpageMap: Map<String, Frontpage>,
    roomDatabase: JPRoomDatabase?
) {
    launch(Dispatchers.IO) { insertFrontpageMapRoomInnerCoroutine(frontpageMap, roomDatabase) }
}
