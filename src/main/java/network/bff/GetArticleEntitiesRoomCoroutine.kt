/*
 * Runs the blocking article lookup on the IO dispatcher inside the receiver scope and suspends the
 * caller until that lookup returns its map.
 */
package network.bff

import app.cache.ArticleEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun CoroutineScope.getArticleEntitiesRoomCoroutine(
    roomDatabase: JPRoomDatabase?,
    postIds: Set<String>
) =
    suspendCoroutine<Map<String, ArticleEntity>> { continuation ->
        launch(Dispatchers.IO) {
            // The inner call turns exceptions into an empty map, so this resume is still reached
            // when the lookup fails.
            continuation.resume(getArticleEntitiesRoomInnerCoroutine(roomDatabase, postIds))
        }
    }
