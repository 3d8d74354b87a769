/*
 * Fetches article entities keyed by post id from the Room database. A null database, a null result
 * or a thrown exception each give an empty map.
 */
package network.bff

import app.cache.ArticleEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

@OptIn(ExperimentalJPNetworkAPI::class)
internal fun getArticleEntitiesRoomInnerCoroutine(
    roomDatabase: JPRoomDatabase?,
    postIds: Set<String>
): Map<String, ArticleEntity> = try {
    roomDatabase?.articleDao()?.getArticleMap(postIds)
} catch (e: Exception) {
    JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
    null
} ?: mapOf()
