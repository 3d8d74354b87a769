package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

/**
 * The first page of the reading list as JSON, kept in the ReadingListEntity table; the id defaults
 * to 0, so there is one such row.
 */
@Entity(tableName = "ReadingListEntity")
data class ConfigEntity(
    val readingListJson: String,
    val expirationTime: Long =
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
            JpApplication.getInstanceOrCreate().applicationContext
                .resources
                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong() ?: 0L
        ),
    @PrimaryKey val readingListId: Int = 0
)
