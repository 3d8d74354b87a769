/*
 * Shows the episode playing in the host activity, with its title, artwork, position and duration,
 * and forwards control taps to articleListActivity. Metadata and state are pulled once when the
 * view is created and are later pushed through updateMetaData and updateState. A main-looper
 * handler re-reads the position every 600 ms while playingFlag is true. updateState and onResume
 * set the flag, while onPause and any non-playing state clear it. lastDuration from the metadata
 * is paired with each position to build the time label.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import app.ui.JPTracking
import app.ui.getTagName
import app.ui.loadImage
import app.ui.nullIfBlank
import app.ui2.PodcastBinding

import dk.watchmedier.mediawatch.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This fragment relies on reading the current media metadata and playback state from the activity.
 */
internal class PodcastFragment : Hilt_PodcastFragment() {

    /**
     * updateMetaData checks that this is initialised, so metadata arriving before injection skips
     * tracking and leaves mediaId unset.
     */
    @Inject
    internal lateinit var jpTracking: JPTracking

    /**
     * Holds the last tracked media id, so repeated metadata for the same id records only one
     * screen view.
     */
    private var mediaId: String? = null
    private var binding: PodcastBinding? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * compareAndSet(false, true) lets only the switch into playing start a polling chain, so
     * onResume and updateState together do not start two chains.
     */
    private val playingFlag = AtomicBoolean(false)
    /**
     * Stays -1 until metadata arrives. A missing duration key reads as 0.
     */
    private var lastDuration = -1L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PodcastBinding.inflate(inflater, container, false)
        binding?.let {
            with(it) {
                // The icons follow the handlers' bodies, not their names: restart restarts,
                // fastForwardIcon fast-forwards, rewindIcon rewinds and stopIcon stops the
                // episode.
                restartIcon.setOnClickListener { view ->
                    onPreviousClick(view)
                }

                fastForwardIcon.setOnClickListener { view ->
                    onQueueClick(view)
                }

                rewindIcon.setOnClickListener { view ->
                    onNextClick(view)
                }

                stopIcon.setOnClickListener { view ->
                    onInfoClick(view)
                }
            }

            // The fragment may appear after playback has started, so the current metadata and
            // state go through the same update paths as later pushes.
            lifecycleScope.launch(Dispatchers.Main) {
                articleListActivity?.let {
                    it.getMediaMetadata()?.let { mdata ->
                        updateMetaData(mdata)
                    }
                    it.getPlaybackState()?.let { state ->
                        updateState(state)
                    }
                }
            }

            return it.root
        }
        return null
    }

    /**
     * Only stopped, paused and playing states update the label and report the position to the
     * activity. The method reschedules itself only while playingFlag is set, so after a pause it
     * runs once and the chain ends.
     */
    private fun updatePlaybackPosition() {
        articleListActivity?.let { activity ->
            when (activity.getPlaybackState()?.state) {
                PlaybackStateCompat.STATE_STOPPED,
                PlaybackStateCompat.STATE_PAUSED,
                PlaybackStateCompat.STATE_PLAYING -> {
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.getPlaybackState()?.position?.let { position ->
                            binding?.formattedTime?.text = formatPosition(position)
                            activity.updatePodcastPosition(position)
                        }
                    }
                }
                else -> {
                }
            }
        }
        if (playingFlag.get()) {
            schedulePositionUpdate()
        }
    }

    /**
     * A last update is queued before binding is cleared. When it runs it finds no binding, so it
     * only reports the position to the activity.
     */
    override fun onDestroyView() {
        schedulePositionUpdate()
        articleListActivity?.refreshPlaybackState()

        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        playingFlag.set(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Start updating the player position again.
        if (playingFlag.compareAndSet(false, true)) {
            schedulePositionUpdate()
        }
    }

    private fun onPreviousClick(view: View) {
        articleListActivity?.restartPodcastEpisode()
    }

    private fun onQueueClick(view: View) {
        articleListActivity?.fastForwardPodcastEpisode()
    }

    private fun onNextClick(view: View) {
        articleListActivity?.rewindPodcastEpisode()
    }

    private fun onInfoClick(view: View) {
        lifecycleScope.launch(Dispatchers.Main) {
            articleListActivity?.stopPodcastEpisode()
        }
    }

    /**
     * While playing, stateIcon shows the pause drawable and is wired here, so this tap pauses.
     * onPauseClick is wired to the play drawable and resumes.
     */
    private fun onPlayClick(view: View) {
        articleListActivity?.pausePodcastEpisode()
    }

    private fun onPauseClick(view: View) {
        articleListActivity?.resumePodcastEpisode()
    }

    fun updateMetaData(metaData: MediaMetadataCompat) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The keys are the standard MediaMetadataCompat key strings. Artwork falls back from
            // ART_URI to DISPLAY_ICON_URI, and the title from TITLE to DISPLAY_TITLE, skipping
            // blank values.
            metaData.getString("android.media.metadata.MEDIA_ID")?.let { metaId ->
                // Require a media id before proceeding.
                if (!metaId.isBlank()) {
                    if (::jpTracking.isInitialized && metaId != mediaId) {
                        mediaId = metaId
                        // Tracks the screen under getTagName, or under the class's simple name
                        // when that returns null.
                        this@PodcastFragment.getTagName()
                            .let {
                                jpTracking.trackScreenView(it ?: PodcastFragment::class.java.simpleName)
                            }
                    }

                    (metaData.getString("android.media.metadata.ART_URI")?.nullIfBlank()
                        ?: metaData.getString("android.media.metadata.DISPLAY_ICON_URI")
                            ?.nullIfBlank())
                    ?.let { imageUrl ->
                        binding?.ivPodcastImage?.loadImage(imageUrl)
                    }
                    (metaData.getString("android.media.metadata.TITLE")?.nullIfBlank()
                        ?: metaData.getString("android.media.metadata.DISPLAY_TITLE")
                            ?.nullIfBlank())
                    ?.let { title ->
                        binding?.title?.text = title
                    }
                    lastDuration = metaData.getLong("android.media.metadata.DURATION")
                }
            }
        }
    }

    /**
     * Returns two lines, the position and then the duration in parentheses, both formatted by
     * PodcastEpisode.formatDuration. It returns null once the fragment is detached from its
     * context.
     */
    private fun formatPosition(position: Long): String? = context?.let { ctx ->
        "${PodcastEpisode.formatDuration(ctx, position)}\n(${PodcastEpisode.formatDuration(ctx, lastDuration)})"
    }

    /**
     * Each call posts one delayed run. Polling continues only through the reschedule inside
     * updatePlaybackPosition.
     */
    private fun schedulePositionUpdate() = handler.postDelayed(
        {
            updatePlaybackPosition()
        },
        600L
    )

    /**
     * Does nothing when the view is gone. Any state other than playing clears the flag, swaps in
     * the play icon and queues one last update, so the label shows where playback stopped.
     */
    fun updateState(state: PlaybackStateCompat) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.let { b ->
                when (state.state) {
                    PlaybackStateCompat.STATE_PLAYING -> {
                        if (playingFlag.compareAndSet(false, true)) {
                            schedulePositionUpdate()
                        }
                        b.stateIcon.apply {
                            setImageResource(R.drawable.ic_podcast_pause)
                            setOnClickListener { onPlayClick(it) }
                        }
                    }
                    else -> {
                        playingFlag.set(false)
                        b.stateIcon.apply {
                            setImageResource(R.drawable.ic_podcast_play)
                            setOnClickListener { onPauseClick(it) }
                        }
                        schedulePositionUpdate()
                    }
                }
            }
        }
    }
}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_PodcastFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
internal interface PodcastFragmentInjector {
    /**
     * Called by Hilt_PodcastFragment to fill jpTracking.
     */
    fun inject(fragment: PodcastFragment)
}
