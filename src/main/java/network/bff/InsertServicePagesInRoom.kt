/*
 * Encodes a service page and stores it under the given id through the service-page DAO, running
 * the write in a child coroutine on IO that withContext waits for.
 */
package network.bff

import app.cache.ServicePageEntity
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun BffService.insertServicePagesInRoom(roomDb: JPRoomDatabase?, items: ServicePage? , id: String): Unit = withContext(
    Dispatchers.IO) {
    launch(Dispatchers.IO) {
        insertServicePagesInRoomWrite(roomDb, items, id)
    }
}

private suspend fun  BffService.insertServicePagesInRoomWrite(roomDb: JPRoomDatabase?, items: ServicePage? , id: String){
    try{
        // Checking the database first means nothing is encoded when there is nowhere to store it.
        roomDb?.let {
            val clientEncoded = encodeToCache(items)

            clientEncoded?.let {
                  roomDb.servicePageDao().insertServicePages(ServicePageEntity(id, it))
            }

        }
    }catch (e: Exception){
        // Failures are only logged, so the caller cannot see whether the page was stored.
        JPLog.e(getCrashlytics(), TAG, e)
    }
}
