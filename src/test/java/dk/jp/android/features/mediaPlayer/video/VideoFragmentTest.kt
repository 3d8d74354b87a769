/*
 * Opens an article from the front page and taps its video row. It then checks that a VideoFragment
 * appears as a showing dialog whose player has the article's video address loaded.
 */
package dk.jp.android.features.mediaPlayer.video

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.article.ArticleContentAdapter
import article.content.VideoContent
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.idleMainUntil
import testsupport.openFromFrontPage

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * Scrolling and idling let the row be laid out and bound; for an off-screen position the view
     * holder would be null.
     */
    private fun RecyclerView.rowAt(position: Int): View? {
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return findViewHolderForAdapterPosition(position)?.itemView
    }

    @Test
    fun theArticlesVideoRowOpensTheFullScreenPlayerWithItsVideo() {
        val activity = host.launchAndAwaitRows().get()
        val article = activity.openFromFrontPage("Streaming prices rise again")
        // The row is found by content type, so the test does not depend on where the video sits in
        // the article.
        val position = (article.adapter as ArticleContentAdapter).items.indexOfFirst { it is VideoContent }
        article.rowAt(position)!!.performClick()
        var video: VideoFragment? = null
        // The fragment is looked up afresh on each poll, and the wait ends only once its binding
        // holds a player, which the assertions below dereference.
        idleMainUntil {
            video = activity.supportFragmentManager.fragments.filterIsInstance<VideoFragment>().firstOrNull()
            video?.binding?.videoPlayer?.player != null
        }
        assertTrue(video!!.dialog!!.isShowing)
        assertEquals("https://mediawatch.example/video/10002.mp4", video!!.binding!!.videoPlayer.player!!.currentMediaItem?.localConfiguration?.uri.toString())
    }
}
