/*
 * Suspends the caller while the last-modified lookup runs on the IO dispatcher as a child of the
 * receiver scope, then resumes it with that map.
 */
package network.bff

import app.cache.ArticleLastModifiedEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun CoroutineScope.getArticleLastModifiedRoomCoroutine(
    roomDatabase: JPRoomDatabase?,
    postIds: Set<String>
) =
    suspendCoroutine<Map<String, ArticleLastModifiedEntity?>> { continuation ->
        launch(Dispatchers.IO) {
            // This resume is still reached on failure, because the inner lookup returns an empty
            // map then.
            continuation.resume(getArticleLastModifiedRoomInnerCoroutine(roomDatabase, postIds))
        }
    }
