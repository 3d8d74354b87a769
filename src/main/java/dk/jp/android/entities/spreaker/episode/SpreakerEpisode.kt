/*
 * Wraps Spreaker's single-episode answer as a PodcastEpisodeCreator, passing the date and the
 * episode creation on to the nested Episode; Utils builds the URL it is fetched from.
 */
package dk.jp.android.entities.spreaker.episode

import android.content.Context
import app.podcast.PodcastEpisodeCreator
import dk.jp.android.entities.spreaker.spreakerApiUrl
import java.util.Date
import kotlinx.serialization.Serializable
import okhttp3.HttpUrl

/**
 * Spreaker's answer for one episode: {"response": {"episode": {...}}}.
 */
@Serializable
data class SpreakerEpisode(val response: Response) : PodcastEpisodeCreator() {

    @Serializable
    data class Response(val episode: Episode)

    override val date: Date
        get() = response.episode.date

    override suspend fun createPodcastEpisode(context: Context?) =
        response.episode.createPodcastEpisode(context)

    object Utils {
        // For id "123" this gives v2/episodes/123 under the base URL, or null when that base URL
        // does not parse.
        fun getHttpUrlFromId(id: String): HttpUrl? = spreakerApiUrl("episodes/$id")
    }
}
