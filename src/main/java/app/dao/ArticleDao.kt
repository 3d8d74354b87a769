/*
 * Reads and writes cached article rows and their last-modified rows by article id. The two list
 * queries feed the map helpers, which index the results by articleId for lookups.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.cache.ArticleEntity
import app.cache.ArticleLastModifiedEntity

@Dao
interface ArticleDao : BaseDao {
    @Transaction
    @Query("SELECT * FROM article where articleId IN (:articleIds)")
    fun getArticleList(articleIds: Set<String>): List<ArticleEntity>

    @Transaction
    @Query("SELECT * FROM article_lastmodified where articleId IN (:articleIds)")
    fun getDetailList(articleIds: Set<String>): List<ArticleLastModifiedEntity>

    /**
     * The whole vararg batch is inserted in one transaction, and REPLACE overwrites any stored row
     * whose key matches.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertArticles(vararg articleEntity: ArticleEntity)

    /**
     * Ids with no stored row are absent from the map; if two rows share an articleId, associateBy
     * keeps the last.
     */
    fun getArticleMap(articleIds: Set<String>): Map<String, ArticleEntity> {
        return getArticleList(articleIds).associateBy { it.articleId }
    }

    fun getDetailMap(articleIds: Set<String>): Map<String, ArticleLastModifiedEntity> {
        return getDetailList(articleIds).associateBy { it.articleId }
    }

}
