package playback

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes

/**
 * Builds the ExoPlayer the full-screen video uses; [audioContentType] is one of ExoPlayer's
 * C.AUDIO_CONTENT_TYPE_* values (3 = movie). The player takes audio focus while it plays.
 */
object VideoPlayerFactory {
    /**
     * Passing true lets ExoPlayer handle audio focus: it requests focus on play and pauses or
     * ducks when another app takes it.
     */
    fun create(context: Context, audioContentType: Int): ExoPlayer =
        ExoPlayer.Builder(context)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(audioContentType).build(),
                true,
            )
            .build()
}
