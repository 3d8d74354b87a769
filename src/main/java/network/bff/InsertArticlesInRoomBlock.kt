/*
 * Encodes each article for the cache, wraps it with its id and lastModified in an ArticleEntity,
 * and stores them all in one insertArticles call before resuming the continuation.
 */
package network.bff

import app.cache.ArticleEntity
import app.dns.nullIfEmpty
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal fun insertArticlesInRoomBlock(articles: Map<String, Article>, cont: Continuation<Unit>, roomDatabase: JPRoomDatabase?) {
    val articleEntities = mutableListOf<ArticleEntity>()
    articles.forEach { article ->
        var entity: ArticleEntity? = null
        // An article that fails to encode is logged at debug level and left out, while the others
        // are still stored.
        try {
            val encoded = BffService.encodeToCache(article.value)
            if (encoded != null) {
                entity = ArticleEntity(article.key, encoded, article.value?.lastModified)
            }
        } catch (exception: Exception) {
            JPLog.d(BffService.getCrashlytics(), BffService.TAG, exception, "")
        }

        entity?.let {
            articleEntities.add(it)
        }
    }

    // When no article was encoded, no insert is made.
    articleEntities.nullIfEmpty()?.let { list ->
        val entities = list.toTypedArray()

        roomDatabase?.let { roomDatabase ->
            try {
                roomDatabase.articleDao().insertArticles(*entities)
            } catch (exception: Exception) {
                JPLog.e(BffService.getCrashlytics(), BffService.TAG, exception)
            }
        }
    }
    // Resumes even when the insert fails or the database is null.
    cont.resume(Unit)
}
