package dk.jp.android.features.mediaPlayer.podcast

import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun anEpisodeStartedFromItsShowPlaysInThePlayerUntilStopped() {
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer("Podcasts")
        val firstRow = { activity.findViewById<RecyclerView>(R.id.rw_podcast)?.findViewHolderForAdapterPosition(0)?.itemView }
        idleMainUntil { firstRow()?.shownTexts().orEmpty().any { "Why the ad market slowed" in it } }
        firstRow()!!.findViewById<View>(R.id.playing_layout).performClick()
        idleMainUntil { activity.isPodcastFragmentShown() }

        val service = host.deliverStartedServices()
        assertEquals("8001", service.mediaMetadata.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        val player = activity.findViewById<View>(R.id.mediaplayer_fragment_container)
        idleMainUntil { player.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Why the ad market slowed" }

        // The player's controls are throttled: the host's clock moves on first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        player.findViewById<View>(R.id.iv_podcast_stop).performClick()
        idleMainUntil { !activity.isPodcastFragmentShown() }
        assertEquals(PlaybackStateCompat.STATE_STOPPED, service.playbackState.value?.state)
    }
}
