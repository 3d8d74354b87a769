package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.PodcastEntity

@Dao
interface EidDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEid(podcastEntity: PodcastEntity)

    /**
     * Looks up a row by its numeric id; null when no row is stored for it.
     */
    @Query("SELECT * from eid WHERE eid.id = :eid")
    fun getEid(eid: Int): PodcastEntity?
}
