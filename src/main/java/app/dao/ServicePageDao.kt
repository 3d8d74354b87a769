/*
 * Caches service pages by id and reads one back by its id.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.ServicePageEntity

@Dao
interface ServicePageDao: BaseDao {
    /**
     * LIMIT 1 returns at most one row, and the result is null when no page has that id.
     */
    @Query("SELECT * from servicepage WHERE id = :servicePageId limit 1")
    fun getServicePage(servicePageId: String): ServicePageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertServicePages(vararg servicePageEntity: ServicePageEntity)
}
