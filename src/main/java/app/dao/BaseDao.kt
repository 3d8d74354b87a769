/*
 * Declares a delete-by-id operation that every extending DAO inherits.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BaseDao {
    @Query("DELETE FROM :id WHERE id LIKE (:id)")
    fun deleteById(id: Long)
}
