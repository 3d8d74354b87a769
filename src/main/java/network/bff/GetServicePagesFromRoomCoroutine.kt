/*
 * Suspends the caller while getServicePagesFromRoomBlock runs on the IO dispatcher in the given
 * scope; that block resumes the continuation with the map of decoded service pages, so the caller
 * gets its result only after every id is looked up.
 */
package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

internal suspend fun getServicePagesFromRoomCoroutine(coroutineScope: CoroutineScope,
                                                      roomDatabase: JPRoomDatabase?,
                                                      articleIds: List<String>): MutableMap<String, ServicePage> {
    return suspendCoroutine { cont ->
        coroutineScope.launch(Dispatchers.IO) {
            getServicePagesFromRoomBlock(roomDatabase, cont, articleIds)
        }
    }
}
