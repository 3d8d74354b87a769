/*
 * Batch-inserts menu entities in a transaction and reads a single stored menu back.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.cache.MenuEntity

@Dao
interface MenuDao {
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMenus(vararg menuEntity: MenuEntity)

    /**
     * Yields the first menu row, or null when none is stored.
     */
    @Query("SELECT * FROM menu")
    fun get(): MenuEntity?
}
