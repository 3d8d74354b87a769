/*
 * Room row caching a frontpage's JSON under its id. expirationTime defaults to now plus the
 * configured number of days, computed once when the object is constructed.
 */
package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

@Entity(tableName = "FrontpageEntity")
data class FrontpageEntity(
    @PrimaryKey val frontpageId: String,
    val frontpageJson: String,
    val expirationTime: Long =
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
            JpApplication.getInstanceOrCreate().applicationContext
                .resources
                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong() ?: 0L
        )
)
