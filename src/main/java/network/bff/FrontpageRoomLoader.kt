/*
 * Reads a cached frontpage entity by key from the Room database on the IO dispatcher, suspending
 * until the query yields the entity or null.
 */
package network.bff

import app.cache.FrontpageEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun getFrontpageEntityFromRoom(
    database: JPRoomDatabase?,
    key: String,
): FrontpageEntity? = withContext(Dispatchers.IO) {
    suspendCoroutine<FrontpageEntity?> { continuation ->
        launch(Dispatchers.IO) {
            continuation.resume(queryFrontpageFromRoom(database, key))
        }
    }
}
