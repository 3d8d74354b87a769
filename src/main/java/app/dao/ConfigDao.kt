/*
 * Stores and reads the config entity, and clear() deletes the whole config table.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.cache.ConfigEntity

@Dao
interface ConfigDao: BaseDao {
    @Query("DELETE FROM config")
    fun clear()

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setConfig(configEntity: ConfigEntity)

    /**
     * Room returns the first row of config, or null when the table is empty.
     */
    @Query("SELECT * FROM config")
    fun get(): ConfigEntity?
}
