/*
 * Room row for one podcast episode keyed by episodeId, storing its playback details and position,
 * with no expiration column.
 */
package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "PodcastEntity")
data class PodcastEntity(
    @PrimaryKey
    val episodeId: Int,
    val title: String,
    val description: String?,
    val showId: Int,
    val playbackUrl: String,
    val imageUrl: String,
    val duration: Long,
    val position: Long
)
