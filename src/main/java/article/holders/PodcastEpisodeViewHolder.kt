/*
 * Binds a row for one podcast episode. The episode is loaded in the background from a deferred
 * creator, and the row falls back to a retry button when loading yields nothing or throws. Once
 * loaded, the episode is stored in podcastEpisode and its image, title, duration, date and saved
 * playback position are shown. The play/pause icon follows the activity's playback state only
 * while the activity's current media ID equals this episode's ID. Loading and database reads run
 * on Dispatchers.IO, and every view change is posted to Dispatchers.Main in the item view's
 * coroutine scope.
 */
package article.holders

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import app.podcast.PodcastEpisodeCreator
import app.ui.formatRelativeDate
import app.ui.loadImage
import app.ui.itemViewCoroutineScope
import app.ui2.PodcastPlayingBinding
import article.content.Content
import article.content.PodcastEpisodeContent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PodcastEpisodeViewHolder(
    view: View
) :
    ArticleItemHolder(view) {
    /**
     * Null until an episode is created and reset to null when loading fails, so play clicks and
     * state updates then do nothing.
     */
    var podcastEpisode: PodcastEpisode? = null
        private set
    private val binding: PodcastPlayingBinding = PodcastPlayingBinding.bind(itemView)

    companion object {
        val TAG = PodcastEpisodeViewHolder::class.java.simpleName
    }

    override fun bind(content: Content) {
        val podcastContent = content as PodcastEpisodeContent
        setupPodcastOrRetry(podcastContent.creator, podcastContent.retry)
    }

    /**
     * Runs only when an episode with a non-null ID is set; the saved position is read on IO and
     * shown through updatePlaybackPosition.
     */
    private fun updatePlaybackPositionFromDatabase() {
        podcastEpisode?.episodeId?.also { episodeId ->
            itemViewCoroutineScope().launch(Dispatchers.IO) {
                // A missing database, DAO or row, or any thrown exception, all end as 0L, so the
                // label then shows the formatted zero position.
                val position = try {
                    JPRoomDatabase.getDatabase(itemView.context.applicationContext)?.podcastDao()?.getEid(
                        episodeId
                    )?.position
                } catch (e: Exception) {
                    JPLog.logException(Firebase.crashlytics, TAG, e, "")
                    null
                } ?: 0L
                updatePlaybackPosition(
                    PodcastEpisode.formatDuration(itemView.context, position)
                )
            }
        }

    }

    private fun updatePodcast(podcastEpisode: PodcastEpisode) {
        this.podcastEpisode = podcastEpisode

        itemViewCoroutineScope().launch(Dispatchers.Main) {
            binding.podcastImage.loadImage(
                podcastEpisode.imageUrl
            )

            binding.title.text = podcastEpisode.title
            binding.duration.text = "(" + PodcastEpisode.formatDuration(
                itemView.context, podcastEpisode.duration
            ) + ")"

            binding.date.text = podcastEpisode.date?.let {
                it.formatRelativeDate()
            }

            updatePlaybackPositionFromDatabase()
        }

        // The icon is synced only when the activity's media ID matches this episode's ID as a
        // string, e.g. ID 42 matches "42"; otherwise the play icon set during setup stays.
        activity?.also {
            if ((it.getMediaMetadata()?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) == podcastEpisode.episodeId.toString()) {
                it.getPlaybackState()?.also { state ->
                    updateState(state.state)
                }
            }
        }
    }

    private fun addPodcastPauseButton() {
        itemViewCoroutineScope().launch(Dispatchers.Main) {
            binding.podcastState.setImageResource(R.drawable.ic_podcast_pause)
            // The click listener is replaced on every state change, so a click in the pause state
            // only asks the activity to pause.
            binding.playingLayout.setOnClickListener {
                activity?.pausePodcastEpisode()
            }
        }
    }

    private fun addPodcastPlayButton() {
        itemViewCoroutineScope().launch(Dispatchers.Main) {
            binding.podcastState.setImageResource(R.drawable.ic_podcast_play)
            binding.playingLayout.setOnClickListener {
                podcastEpisode?.also { episode ->
                    activity?.startPodcastEpisode(episode)
                }
            }
        }
    }

    private fun setupPodcastOrRetry(
        podcastEpisodeCreator: Deferred<PodcastEpisodeCreator?>,
        podcastEpisodeRetry: () -> Deferred<PodcastEpisodeCreator?>
    ) {
        itemViewCoroutineScope().launch(Dispatchers.IO) {
            try {
                // Shows the play icon before the episode loads, because STATE_NONE is not
                // STATE_PLAYING.
                updateState(PlaybackStateCompat.STATE_NONE)
                (try {
                    // A null creator, a null result or a thrown exception all fall through to the
                    // retry branch below.
                    podcastEpisodeCreator.await()?.createPodcastEpisode(itemView.context)
                } catch (e: Exception) {
                    JPLog.logError(TAG, e.toString())
                    Firebase.crashlytics.recordException(e)
                    null
                })?.also {
                    updatePodcast(it)
                } ?: kotlin.run {
                    // Cleared so a play listener set earlier cannot start a stale episode.
                    podcastEpisode = null

                    launch(Dispatchers.Main) {
                        binding.podcastImage.setImageResource(R.drawable.ic_logo_simple)
                        binding.title.text = itemView.resources.getString(R.string.retry_button)
                        binding.podcastState.setImageResource(R.drawable.ic_podcast_retry)
                        binding.playingLayout.setOnClickListener {
                            // Each click asks the retry factory for a fresh Deferred and reruns
                            // the whole setup with the same factory, so retries can repeat.
                            setupPodcastOrRetry(podcastEpisodeRetry.invoke(), podcastEpisodeRetry)
                        }
                    }
                }
            } catch (e: Exception) {
                JPLog.logError(TAG, e.toString())
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    fun updatePlaybackPosition(formattedPosition: String) {
        itemViewCoroutineScope().launch(Dispatchers.Main) {
            binding.currentlyPlayed.text = formattedPosition
        }
    }

    /**
     * Entry point for playback changes; a null state falls back to the activity's current state,
     * and a row whose episode is not the active one reverts to a play button.
     */
    fun onPlaybackStateChanged(playbackStateCompat: Int?) {
        Log.d("updateState", "playbackStateCompat: ${playbackStateCompat}")
        activity?.also { activity ->
            Log.d("updateState", "before podcastEpisode")
            podcastEpisode?.also { episode ->

                Log.d("updateState", "podcastEpisode: ${episode}")
                if (activity.getMediaMetadata()?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == episode.episodeId.toString()) {
                    Log.d(
                        "updateState",
                        "METADATA_KEY_MEDIA_ID: ${
                            activity.getMediaMetadata()?.getString(
                                MediaMetadataCompat.METADATA_KEY_MEDIA_ID
                            )
                        }"
                    )

                    val state = playbackStateCompat ?: activity.getPlaybackState()?.state

                    state?.also {
                        Log.d("updateState", "playbackStateCompat: ${it}")
                        updateState(it)
                    }
                } else {
                    addPodcastPlayButton()
                }
            }
        }
    }

    /**
     * Only STATE_PLAYING shows the pause icon; every other state, paused or buffering alike, shows
     * play, and the saved position is refreshed each time.
     */
    private fun updateState(it: Int) {
        itemViewCoroutineScope().launch(Dispatchers.Main) {
            if (it == PlaybackStateCompat.STATE_PLAYING) {
                addPodcastPauseButton()
            } else {
                addPodcastPlayButton()
            }

            updatePlaybackPositionFromDatabase()
        }
    }
}
