/*
 * Room row caching job ads JSON. jobAdsId defaults to 0, so rows built with the default share one
 * primary key, and expirationTime adds the configured days to the creation time.
 */
package app.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

@Entity(tableName = "JobAdsEntity")
data class JobAdsEntity(
    val jobAdsJson: String,
    val expirationTime: Long =
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
            JpApplication.getInstanceOrCreate().applicationContext
                .resources
                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong() ?: 0L
        ),
    @PrimaryKey @ColumnInfo(name = "jobAdsId") val jobAdsId: Int = 0
)
