/*
 * Drives the podcast player end to end through the article-list activity. Each test opens the
 * drawer's podcast show and taps its first episode. It then hands the app's startService intents
 * to the PodcastService the host built, and watches that service's metadata and playback-state
 * values while the main looper turns. One test stops playback with the player's stop control. The
 * other pauses it with a media-button broadcast delivered straight to the application's registered
 * receivers. Both advance the clock one second before the control, because the controls are
 * throttled.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.content.Intent
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.chooseInDrawer
import testsupport.idleMainUntil
import testsupport.shownTexts

@RunWith(RobolectricTestRunner::class)
class PodcastServiceTest {

    /**
     * A new host for each test gives fresh storage, a backend, and a podcast service that exists
     * before the activity binds to it; tearDown closes it.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /** Starts the first episode of the drawer's podcast show; returns the activity and the service playing it. */
    private fun startTheShowsFirstEpisode(): Pair<ArticleListActivity, PodcastService> {
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer("Podcasts")
        // This is a lambda, not a value, so each poll looks up the view holder again; the list
        // binds row 0 only after the show's episodes have loaded.
        val firstRow = { activity.findViewById<RecyclerView>(R.id.rw_podcast)?.findViewHolderForAdapterPosition(0)?.itemView }
        idleMainUntil { firstRow()?.shownTexts().orEmpty().any { "Why the ad market slowed" in it } }
        firstRow()!!.findViewById<View>(R.id.playing_layout).performClick()
        idleMainUntil { activity.isPodcastFragmentShown() }
        // Intents are drained only after the podcast fragment shows. deliverStartedServices runs
        // each queued startService intent for PodcastService through the host's controller and
        // returns that same service instance.
        return activity to host.deliverStartedServices()
    }

    /**
     * The host's part of a media-button broadcast: Android hands it to the receivers registered
     * for it with the registering activity as their context (Robolectric passes its base context).
     */
    private fun ArticleListActivity.receiveMediaButton(keyCode: Int) {
        // Only a key-down event is sent; no matching key-up follows it.
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        // Receivers are matched by action alone, so every receiver registered for
        // ACTION_MEDIA_BUTTON gets the intent, with this activity as its context.
        shadowOf(application).registeredReceivers.filter { it.intentFilter.hasAction(intent.action) }
            .forEach { it.broadcastReceiver.onReceive(this, intent) }
    }

    @Test
    fun anEpisodeStartedFromItsShowPlaysInThePlayerUntilStopped() {
        val (activity, service) = startTheShowsFirstEpisode()
        // Read without waiting: the media id must already be set when startTheShowsFirstEpisode
        // returns.
        assertEquals("8001", service.mediaMetadata.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        val player = activity.findViewById<View>(R.id.mediaplayer_fragment_container)
        // The player fills its title asynchronously, so the test polls until it shows the
        // episode's title.
        idleMainUntil { player.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Why the ad market slowed" }

        // The player's controls are throttled: the host's clock moves on first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        player.findViewById<View>(R.id.iv_podcast_stop).performClick()
        // The service state is checked only once the podcast fragment is gone.
        idleMainUntil { !activity.isPodcastFragmentShown() }
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.playbackState.value?.state)
    }

    @Test
    fun theMediaPauseButtonPausesThePlayingEpisode() {
        val (activity, service) = startTheShowsFirstEpisode()
        // Pause is sent only after the service reports buffering, so there is a started playback
        // to pause.
        idleMainUntil { service.playbackState.value?.state == PlaybackStateCompat.STATE_BUFFERING }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.receiveMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE)
        idleMainUntil { service.playbackState.value?.state == PlaybackStateCompat.STATE_PAUSED }
    }
}
