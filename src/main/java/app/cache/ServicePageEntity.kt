package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

/**
 * One cached service page as JSON, keyed by the id it was fetched with.
 */
@Entity(tableName = "ServicePageEntity")
data class ServicePageEntity(
    @PrimaryKey val servicePageId: String,
    val servicePageJson: String,
    val expirationTime: Long =
        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
            JpApplication.getInstanceOrCreate().applicationContext
                .resources
                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong() ?: 0L
        )
)
