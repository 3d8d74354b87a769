/*
 * Room row caching the menu JSON. menuId defaults to 0, so every row built with the default uses
 * the same primary key. Its expirationTime is the creation time plus the configured number of
 * days.
 */
package app.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import java.util.concurrent.TimeUnit

@Entity(tableName = "MenuEntity")
data class MenuEntity(
        val menuJson: String,
        val expirationTime: Long =
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
                        JpApplication.getInstanceOrCreate().applicationContext
                                .resources
                                ?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)
                                ?.toLong() ?: 0L
                ),
        @PrimaryKey @ColumnInfo(name = "menuId") val menuId: Int = 0
)
