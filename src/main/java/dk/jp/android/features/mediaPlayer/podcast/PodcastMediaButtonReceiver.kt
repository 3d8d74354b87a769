/*
 * Turns a media-button broadcast into one podcast playback command on the activity reached from
 * the receiving context. The code first finds that activity and checks the intent and its KeyEvent
 * extra. It then requires the podcast fragment to be shown and the event to be a key press. Any
 * failed check returns without doing anything.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.content.BroadcastReceiver
import app.ui.findArticleListActivity

class PodcastMediaButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Extract the activity
        if(context == null) {
            return
        }
        // The activity is looked up before the intent is examined, so a context without an
        // activity ends handling even for a valid media-button intent.
        val activity = context.findArticleListActivity() ?: return

        // Can we safely process the intent?
        if(intent == null || intent.action != Intent.ACTION_MEDIA_BUTTON) {
            return
        }

        // Extract the KeyEvent from the intent
        val event =
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
            } else {
                intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            } ?: return

        // Process the event
        if(!activity.isPodcastFragmentShown())
            return

        // Only the press falls through, so one button press calls the activity method once.
        if (event.action != KeyEvent.ACTION_DOWN)
            return

        // Key codes other than these five, such as KEYCODE_MEDIA_PLAY_PAUSE or KEYCODE_MEDIA_NEXT,
        // match no branch and call nothing.
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                activity.resumePodcastEpisode()
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                activity.pausePodcastEpisode()
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                activity.rewindPodcastEpisode()
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                activity.fastForwardPodcastEpisode()
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                activity.stopPodcastEpisode()
            }
        }
    }
}
