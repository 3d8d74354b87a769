package dk.jp.android.entities.spreaker.episode

import android.content.Context
import app.podcast.PodcastEpisodeCreator
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One episode as Spreaker's API gives it; published_at is UTC in "yyyy-MM-dd HH:mm:ss" and the
 * duration is in milliseconds.
 */
@Serializable
data class Episode(
    @SerialName("episode_id") val episodeId: Int,
    val title: String,
    val description: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("show_id") val showId: Int,
    @SerialName("playback_url") val playbackUrl: String,
    @SerialName("image_url") val imageUrl: String,
    val duration: Long = 0
) : PodcastEpisodeCreator() {

    /**
     * The epoch stands in for a missing or unreadable publish time.
     */
    override val date: Date
        get() = publishedAt?.let {
            // SimpleDateFormat is not thread-safe, so each read builds its own formatter.
            try {
                // Locale.US keeps the pattern's digits independent of the device locale; the zone
                // is set to UTC so the text is not read as local time.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .parse(it)
            } catch (e: Exception) {
                // An unreadable text, such as "not a date", becomes Date(0).
                null
            }
        } ?: Date(0)

    /**
     * Suspends while the notification image is fetched; date is read again here, so an unreadable
     * publish time gives the epoch.
     */
    override suspend fun createPodcastEpisode(context: Context?) = PodcastEpisode(
        episodeId,
        title,
        description,
        date,
        showId,
        playbackUrl,
        imageUrl,
        downloadNotificationImage(context, imageUrl),
        duration
    )
}
