package network.bff

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

/**
 * Insert articles in room database for later use
 *
 * @param runOnThisCoroutineScope the coroutineScope that it should be run on
 * @param articles the articles as a map with the id as key
 * @param roomDatabase the [JPRoomDatabase] that the insert should be executed against
 */
internal suspend fun insertArticlesInRoomCoroutine(runOnThisCoroutineScope: CoroutineScope, articles: Map<String, Article>, roomDatabase: JPRoomDatabase?): Unit {
    // The caller stays suspended until insertArticlesInRoomBlock resumes cont on the IO
    // dispatcher.
    return suspendCoroutine { cont ->
        runOnThisCoroutineScope.launch(Dispatchers.IO) {
            // The block always resumes cont, even when nothing is inserted or the insert fails.
            insertArticlesInRoomBlock(articles, cont, roomDatabase)
        }
    }
}
