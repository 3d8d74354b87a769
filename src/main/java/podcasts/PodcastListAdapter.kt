package podcasts

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import article.content.PodcastEpisodeContent
import article.holders.PodcastEpisodeViewHolder
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference

/**
 * The episode rows of a podcast show. The bound rows follow the playing episode's state and
 * position.
 */
class PodcastListAdapter : ListAdapter<PodcastEpisodeContent, PodcastEpisodeViewHolder>(
    object : DiffUtil.ItemCallback<PodcastEpisodeContent>() {
        /**
         * Identity only: a new list of equal but new objects rebinds every row.
         */
        override fun areItemsTheSame(oldItem: PodcastEpisodeContent, newItem: PodcastEpisodeContent) = oldItem === newItem
        override fun areContentsTheSame(oldItem: PodcastEpisodeContent, newItem: PodcastEpisodeContent) = oldItem === newItem
    }
) {
    // Weak references let holders the RecyclerView drops be collected; holders are tracked from
    // creation, not from binding.
    private val boundHolders = mutableListOf<WeakReference<PodcastEpisodeViewHolder>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastEpisodeViewHolder =
        PodcastEpisodeViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.article_content_podcast_list_item, parent, false)
        ).also { holder ->
            boundHolders.removeAll { it.get() == null }
            // Cleared references are pruned on each creation, so the list holds about as many
            // entries as live holders.
            boundHolders.add(WeakReference(holder))
        }

    override fun onBindViewHolder(holder: PodcastEpisodeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /** Shows [position] (ms) on the row of the episode that is playing. */
    fun updatePlaybackPosition(position: Long) {
        holders().forEach { holder ->
            val episode = holder.podcastEpisode ?: return@forEach
            // Read per holder from its activity; a holder without activity or metadata never
            // matches.
            val playingId = holder.activity?.getMediaMetadata()?.description?.mediaId
            // The media id is a string, so the episode id is compared as text.
            if (playingId == episode.episodeId.toString()) {
                holder.updatePlaybackPosition(PodcastEpisode.formatDuration(holder.itemView.context, position))
            }
        }
    }

    /** Each row shows pause for the playing episode and play for the others. */
    fun updatePlaybackState(state: Int) {
        // Every live holder gets the state; each decides by its own episode.
        holders().forEach { it.onPlaybackStateChanged(state) }
    }

    // A snapshot, so holders collected meanwhile are skipped.
    private fun holders() = boundHolders.mapNotNull { it.get() }
}
