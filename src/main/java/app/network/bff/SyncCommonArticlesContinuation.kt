/*
 * Loads every common article from the given source and waits for all of them to be parsed. It puts
 * each distinct article into the article cache on the main dispatcher, then returns the CACHE or
 * OK result.
 */
package app.network.bff

import com.google.firebase.firestore.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal suspend fun FirestoreRepository.syncCommonArticles(
    source: Source
) = let {
    // This call throws on an empty collection, so nothing is stored in that case.
    val commonArticles = getAllArticlesFromCollection("mediawatch_articles_common", source)

    commonArticles.first.awaitAll().toSet().let { all ->
        all.forEach { article ->
            withContext(Dispatchers.Main) {
                syncCommonArticlesStore(article = article)
            }
        }
    }
    commonArticles.second
}
