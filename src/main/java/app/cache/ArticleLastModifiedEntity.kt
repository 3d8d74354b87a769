package app.cache

import androidx.room.ColumnInfo

/**
 * Holds no table; it is meant for queries that read only the id and lastModified columns.
 */
data class ArticleLastModifiedEntity(

    @ColumnInfo(name = "articleId")
    val articleId: String,

    @ColumnInfo(name = "lastModified")
    val lastModified: String?
)
