package app.cache

import androidx.room.ColumnInfo

/**
 * Holds no table; it is meant for queries that read only the id and last_modified columns.
 */
data class ArticleLastModifiedEntity(

    @ColumnInfo(name = "article_id")
    val articleId: String,

    @ColumnInfo(name = "last_modified")
    val lastModified: String?
)
