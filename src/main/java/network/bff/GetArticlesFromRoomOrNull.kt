/*
 * Wraps getArticlesFromRoom so that it does not throw. An empty ID set returns an empty map
 * without any lookup, and any Exception from the lookup returns null, so callers can tell a
 * failure apart from no hits.
 */
package network.bff

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun BffService.getArticlesFromRoomOrNull(articles: Set<String>, db: JPRoomDatabase?): Map<String,
      Article>? = withContext(
    Dispatchers.IO) {
    // The lookup runs in a child coroutine that hands its result back through the continuation
    suspendCoroutine { continuation ->
        launch(Dispatchers.IO) {
            // Plain resume is enough here because the load catches its own exceptions.
            continuation.resume(getArticlesFromRoomOrNullLoad(articles, db))
        }
    }
}


private suspend fun BffService.getArticlesFromRoomOrNullLoad(articles: Set<String>, db: JPRoomDatabase?): Map<String,
      Article>? {
    return try{
        if(articles.isEmpty())emptyMap()else
        getArticlesFromRoom(articles, db)
    }catch (e: Exception) {
        null
    }
}
