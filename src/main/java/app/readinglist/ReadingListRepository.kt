package app.readinglist

import app.common.Resource
import app.network.bff.SyncMode
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import kotlinx.coroutines.channels.Channel

/**
 * The user's reading list: kept on the device, or on the backend for users with reading-list
 * access. Each sync sends the loaded page, or the error, to [syncChannel].
 */
abstract class ReadingListRepository {

    /**
     * Keeps only the latest page for its one reader, so a sync never waits for it.
     */
    val syncChannel = Channel<Resource<ReadingListWithOffset>>(Channel.CONFLATED)

    /**
     * toggleArticle treats only ADDED as success here, and only REMOVED as success for
     * removeFromReadingList.
     */
    abstract suspend fun addToReadingList(articleId: String): ClearResult

    abstract suspend fun removeFromReadingList(articleId: String): ClearResult

    abstract suspend fun isArticleInReadingList(articleId: String): ClearResult

    abstract suspend fun isReadingListEmpty(): ClearResult

    abstract suspend fun clearReadingList(): ClearResult

    /**
     * The loaded page or the error goes to syncChannel, not to the caller.
     */
    abstract suspend fun syncReadingList(offset: Int, syncMode: SyncMode)

    /**
     * Adds the article when it is not in the list and removes it when it is. Gives the article's
     * new state, or the failure together with the step (ADD or REMOVE) that failed.
     */
    suspend fun toggleArticle(articleId: String): Pair<ClearResult, ErrorSource?> =
        when (val state = isArticleInReadingList(articleId)) {
            // Any result other than REMOVED is passed on with REMOVE. A status check that gives
            // neither list state, such as UNAUTHORIZED or MISSING_INTERNET_CONNECTION, is returned
            // unchanged with no ErrorSource, since no step ran.
            ClearResult.IS_IN_READING_LIST -> removeFromReadingList(articleId).let { result ->
                if (result == ClearResult.REMOVED) ClearResult.IS_NOT_IN_READING_LIST to null else result to ErrorSource.REMOVE
            }
            // A successful add becomes the new state IS_IN_READING_LIST, so callers see one kind
            // of answer for both steps.
            ClearResult.IS_NOT_IN_READING_LIST -> addToReadingList(articleId).let { result ->
                if (result == ClearResult.ADDED) ClearResult.IS_IN_READING_LIST to null else result to ErrorSource.ADD
            }
            else -> state to null
        }

    /**
     * Whether the list can be read without a connection.
     */
    open fun isOfflineCapable(): Boolean = false

    open suspend fun isSyncEnabled(): Boolean = true

    /**
     * Whether the list is kept by an online service, which needs a connection to change it.
     */
    open fun isSupported(): Boolean = false

    /**
     * Whether the user may use the list.
     */
    open suspend fun hasAccess(): Boolean = true
}
