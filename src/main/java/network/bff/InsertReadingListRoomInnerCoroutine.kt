/*
 * Stores whether one article is in the reading list as an ArticleInReadingListEntity. Exceptions
 * from building the entity or from the insert are logged and swallowed.
 */
package network.bff

import app.cache.ArticleInReadingListEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

@OptIn(ExperimentalJPNetworkAPI::class)
internal fun insertReadingListRoomInnerCoroutine(
    postId: String,
    isInReadingList: Boolean,
    roomDatabase: JPRoomDatabase?
) {
    (try {
        // If construction throws, the null result skips the write entirely.
        ArticleInReadingListEntity(articleId = postId, isInReadingList = isInReadingList)
    } catch (e: Exception) {
        JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
        null
    })
        ?.let { articleEntity ->
            roomDatabase?.let {
                try {
                    it.articleInReadingListDao().insertReadingList(articleEntity)
                } catch (e: Exception) {
                    JPLog.logException(
                        BffService.getCrashlytics(),
                        BffService.TAG,
                        e
                    )
                }
            }
        }
}
