/*
 * Room row caching one article's JSON by id, with an optional lastModified value. expirationTime
 * is set at creation to now plus a day count from resources, so a value of 7 adds 604,800,000 ms.
 * Without resources it falls back to now.
 */
package app.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

@Entity(tableName = "ArticleEntity")
data class ArticleEntity(
    @PrimaryKey
    @ColumnInfo(name = "articleId")
    val articleId: String,

    @ColumnInfo(name = "articleJson")
    val articleJson: String,

    @ColumnInfo(name = "lastModified")
    val lastModified: String? = null,

    val expirationTime: Long =
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
            JpApplication.getInstanceOrCreate().applicationContext
                .resources
                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong() ?: 0L
        )
)
