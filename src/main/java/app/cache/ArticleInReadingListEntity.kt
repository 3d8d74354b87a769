/*
 * Room row recording whether an article is in the reading list, keyed by article id. Its
 * expirationTime defaults to the creation time plus the resource's number of days, or to the
 * creation time alone if resources are null.
 */
package app.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

@Entity(tableName = "ArticleInReadingListEntity")
data class ArticleInReadingListEntity(

    @PrimaryKey
    @ColumnInfo(name = "articleId")
    val articleId: String,

    @ColumnInfo(name = "isInReadingList")
    val isInReadingList: Boolean,

    val expirationTime: Long =
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
            JpApplication.getInstanceOrCreate().applicationContext
                .resources
                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong() ?: 0L
        )
)
