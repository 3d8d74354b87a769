/*
 * Checks on the IO dispatcher whether one article is in the reading list, and returns the answer
 * as a Deferred.
 */
package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class ReadingListCheckAsync(private val database: JPRoomDatabase?, private val articleId: String) {
    /**
     * Resolves to null rather than false when the database or its DAO is null.
     */
    fun CoroutineScope.isArticleInReadingListAsync() : Deferred<Boolean?> = async(Dispatchers.IO) {
        return@async database?.articleInReadingListDao()?.isInReadingList(articleId)
    }
}
