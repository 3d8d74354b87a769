/*
 * Shows one video, whose URL comes from the fragment arguments, in a full-screen dialog built on
 * an ExoPlayer. The player is created once per fragment and attached to the view in a coroutine
 * posted from onCreateView. The pause and resume callbacks remember whether the video was playing
 * and restore that state through one helper, which re-prepares the player after an error. The
 * dialog closes when playback ends or stop is pressed, and the player is released in onDestroy.
 */
package dk.jp.android.features.mediaPlayer.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ui2.VideoFragmentBinding
import dk.jp.android.utils.FullscreenDialogFragment
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import app.ui.parseUri
import app.ui.getTagName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import playback.VideoPlayerFactory
import java.util.concurrent.atomic.AtomicBoolean

class VideoFragment : FullscreenDialogFragment() {

    companion object Factory {
        /**
         * Stores the URL under the same argument key that videoUrl reads back.
         */
        fun newInstance(stringUrl: String): VideoFragment {
            val fragment = VideoFragment()
            fragment.arguments = Bundle().apply {
                putString("url_key", stringUrl)
            }
            return fragment
        }
    }

    private lateinit var videoPlayerView: StyledPlayerView

    var binding: VideoFragmentBinding? = null
    /**
     * Built from the application context on first access, and null if the fragment has no context
     * then; the same instance is reused if the view is recreated.
     */
    private val player: ExoPlayer? by lazy { context?.applicationContext?.let { VideoPlayerFactory.create(it, 3) } }
    /**
     * Null until the posted coroutine in onCreateView assigns videoPlayerView.
     */
    private val currentPlayer: ExoPlayer? get() = if (this::videoPlayerView.isInitialized) videoPlayerView.player as? ExoPlayer else null
    /**
     * Starts true, so the first onResume starts playback.
     */
    private val resumeOnPause = AtomicBoolean(true)
    val videoUrl: String? get() = arguments?.getString("url_key")

    /**
     * The media is set only when the URL parses. A failure in setMediaItem is logged with the URL
     * as a custom key, and prepare still runs. The end-of-playback listener is added on every
     * call.
     */
    private fun ExoPlayer.prepareVideo(videoUrl: String?) = apply {
        if (videoUrl != null) {
            val videoUri = videoUrl.parseUri()
            if (videoUri != null) {
                val mediaItem = MediaItem.fromUri(videoUri)
                try {
                    setMediaItem(mediaItem)
                } catch (exception: Exception) {
                    Firebase.crashlytics.run {
                        setCustomKey("videoUrl", videoUrl)
                        JPLog.e(this, this@VideoFragment.getTagName(), exception)
                    }
                }
                prepare()
            }
        }
        addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> exitFullscreen()
                }
            }
        })
    }

    // Re-prepares the player if it is in an error state before applying play/pause
    private fun playEvenAfterError(it: ExoPlayer, play: Boolean) {
        // Runs as a posted main-thread task, so calls made in sequence take effect in that same
        // order.
        lifecycleScope.launch(Dispatchers.Main) {
            if (it.playerError != null) {
                it.prepare()
            }
            it.playWhenReady = play
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val bindingInside = VideoFragmentBinding.inflate(inflater, container, false)
        binding = bindingInside
        // Runs after onCreateView has returned, so onResume may act on the player before it is
        // attached to the view.
        lifecycleScope.launch(Dispatchers.Main) {
            bindingInside.playerContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH)
            // With a fixed width, the height follows the 5:3 ratio; a width of 1000 px gives 600
            // px.
            bindingInside.playerContainer.setAspectRatio(5F / 3F)

            videoPlayerView = bindingInside.videoPlayer
            videoPlayerView.setKeepContentOnPlayerReset(true)

            bindingInside.videoPlayer.findViewById<View>(R.id.exo_stop)?.setOnClickListener {
                exitFullscreen()
            }
            videoPlayerView.player = player?.prepareVideo(videoUrl)?.also {
                playEvenAfterError(it, false)
                // Evaluated before the assignment finishes, so currentPlayer is whatever the view
                // held before. If none is attached, this seeks to 0.
                it.seekTo(if ((currentPlayer?.currentPosition ?: 0L) > 0L) currentPlayer?.currentPosition ?: 0L else 0L)
                playEvenAfterError(it, true)
            }
        }
        return bindingInside.root
    }

    override fun onDestroy() {
        // Nothing is released if the view never got a player.
        currentPlayer?.let {
            it.stop()
            it.release()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Records the state before pausing, so onResume plays again only if the video was playing.
        resumeOnPause.set(player?.isPlaying == true)
        player?.let { playEvenAfterError(it, false) }
        super.onPause()
    }

    override fun onResume() {
        player?.let { playEvenAfterError(it, resumeOnPause.get()) }
        super.onResume()
    }
}
