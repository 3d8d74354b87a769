/*
 * Loads stored entries for the given article IDs through getArticleSummaries and decodes each
 * entry's articleJson into an Article, returning the results keyed by ID; the work runs on the IO
 * dispatcher.
 */
package network.bff

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

internal suspend fun BffService.getArticlesFromRoom(articles: Set<String>, db: JPRoomDatabase?): Map<String, Article> = withContext(
    Dispatchers.IO) {
    // The lookup runs in a child coroutine that hands its result back through the continuation
    suspendCoroutine { continuation ->
        launch(Dispatchers.IO) {
            // runCatching captures a load failure, so resumeWith rethrows it in the caller instead
            // of losing it.
            continuation.resumeWith(runCatching { getArticlesFromRoomLoad(articles, db) })
        }
    }
}


private suspend fun BffService.getArticlesFromRoomLoad(articles: Set<String>, db: JPRoomDatabase?): Map<String, Article> {
    // IDs whose JSON getAs cannot decode are dropped, so the map may hold fewer keys than the
    // input set.
    return articles.getArticleSummaries(db).mapValues {

      getAs<Article>(it.value.articleJson)
    }.mapNotNull { entry -> entry.value?.let { entry.key to it } }.toMap()

}
