/*
 * Tracks which article ids are saved in the reading list: an existence check plus a batch insert.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.cache.ArticleInReadingListEntity

@Dao
interface ReadingListDao : BaseDao {
    /**
     * EXISTS yields 1 or 0, which Room maps to true or false, so an unknown id gives false rather
     * than null.
     */
    @Transaction
    @Query("SELECT EXISTS(SELECT articleId FROM article_in_reading_list WHERE articleId = :articleId)")
    fun isInReadingList(articleId: String): Boolean

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReadingList(vararg articleInReadingListEntity: ArticleInReadingListEntity)
}
