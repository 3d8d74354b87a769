package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.cache.JobAdsEntity

@Dao
interface ZoneDao: BaseDao {
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setZone(jobAdsEntity: JobAdsEntity)

    /**
     * Reads the job_zone table into a single entity; null when no row is stored yet.
     */
    @Query("SELECT * FROM job_zone")
    fun get(): JobAdsEntity?
}
