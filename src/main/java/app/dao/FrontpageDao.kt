package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.FrontpageEntity

@Dao
interface FrontpageDao: BaseDao {
    /**
     * Returns null when no row matches; otherwise the first matching row is
     * returned.
     */
    @Query("SELECT * from frontpage WHERE frontpageId = :frontpageId limit 40")
    fun getFrontpage(frontpageId: String): FrontpageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFrontpages(vararg frontpageEntity: FrontpageEntity)
}
