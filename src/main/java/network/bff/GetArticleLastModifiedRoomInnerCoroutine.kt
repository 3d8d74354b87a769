/*
 * Reads last-modified entries for the given post ids through the article DAO's detail map. A null
 * database or a null result gives an empty map, and so does a thrown exception after it is logged.
 */
package network.bff

import app.cache.ArticleLastModifiedEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

@OptIn(ExperimentalJPNetworkAPI::class)
internal fun getArticleLastModifiedRoomInnerCoroutine(
    roomDatabase: JPRoomDatabase?,
    postIds: Set<String>
): Map<String, ArticleLastModifiedEntity?> = try {
    roomDatabase?.articleDao()?.getDetailMap(postIds)
} catch (e: Exception) {
    JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
    null
} ?: mapOf()
