/*
 * Reads every document of a Firestore collection from the given source and hands each one to an
 * ArticleAsyncMapper bound to this coroutine scope. It pairs the mapped list with CACHE when the
 * snapshot came from the local cache, and with OK otherwise.
 */
package app.network.bff

import com.google.firebase.firestore.Source
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.tasks.await
import java.util.stream.Collectors

internal suspend fun FirestoreRepository.getAllArticlesFromCollection(
    collection: String,
    source: Source
) = coroutineScope {
    val response = getFirestore().collection(collection).get(source).await()
    val result = response.size()
    // An empty collection counts as a failure, so callers never get an empty list.
    if (result <= 0) throw Exception("getAllArticlesFromCollection(), resultsize: $result").fillInStackTrace()

    Pair(
        response.toList().parallelStream()
        .map { FirestoreRepository.ArticleAsyncMapper(this).parseArticleAsync(it) }
        .collect(Collectors.toList()),
        when (response.metadata.isFromCache) {
            true -> SyncResult.CACHE
            else -> SyncResult.OK
        }
    )
}
