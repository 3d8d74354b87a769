/*
 * Runs the launcher activity against the AppHost backend and checks what a user sees. This covers
 * the front page, row layouts and markers, a drawer section and the latest-news tab,
 * pull-to-refresh, the cached page when the backend is down, an app link, and the back key. Each
 * test gets a fresh AppHost, closed after it. Waits are on conditions, except where throttling or
 * an animation needs the clock moved.
 */
package dk.jp.android.features.articleList

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.articlelist.holders.FRAPIArticleHolder
import articlelist.ArticleListItemType
import dk.jp.android.features.articleView.ArticleViewFragment
import dk.watchmedier.mediawatch.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.AppHost
import testsupport.chooseInDrawer
import testsupport.idleMainUntil
import testsupport.shownRows
import testsupport.shownTexts
import testsupport.toolbarTitle

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArticleListActivityTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun startShowsTheFrontPageFromTheBackend() {
        val activity = host.launchAndAwaitRows().get()
        val rows = activity.shownRows()
        // A null title means the front page shows no toolbar title text.
        assertNull(activity.toolbarTitle())
        // The first row is the "Top stories" zone header. The second is the top article, its
        // section label prefixed to the title.
        assertEquals(listOf("Top stories", "MEDIA Regional papers merge newsrooms"), rows.take(2))
    }

    @Test
    fun theFirstArticleHasTheTopLayoutMarkedTeasersShowTheirMarkersAndTheMostReadZoneRanksItsRows() {
        val activity = host.launchAndAwaitRows().get()
        val list = activity.findViewById<RecyclerView>(R.id.articleListRecyclerView)
        // Keyed by position and sorted, so the values follow the list's order. Each value is the
        // row's last text (its title) paired with whether its thumbnail is shown.
        val thumbnails = sortedMapOf<Int, Pair<String, Boolean>>()
        // Scrolls each position into view and idles, so the holder exists and is bound; rows off
        // screen have no holder. Each row gives its FRAPI article type (null for other holders)
        // and its texts.
        val walk = {
            (0 until list.adapter!!.itemCount).map { position ->
                list.scrollToPosition(position)
                shadowOf(Looper.getMainLooper()).idle()
                val holder = list.findViewHolderForAdapterPosition(position)!!
                // The second walk overwrites these entries, so the check below sees the bindings
                // after recycling.
                holder.itemView.findViewById<View?>(R.id.img_thumb)?.let { thumbnails[position] = holder.itemView.shownTexts().last() to it.isShown }
                (holder as? FRAPIArticleHolder)?.articleType to holder.itemView.shownTexts()
            }
        }
        val rows = walk()
        // A second walk binds rows that showed other articles: only the marked teasers show a marker,
        // and every teaser but the one without an image shows its thumbnail.
        assertEquals(rows, walk())
        // The expected list is built from the shown titles: every thumbnail must be shown except
        // the one on the row whose title contains "Publisher buys digital agency", which must be
        // hidden.
        assertEquals(thumbnails.values.map { (title, _) -> title to ("Publisher buys digital agency" !in title) }, thumbnails.values.toList())
        val (breaking, live) = listOf(R.string.marker_breaking, R.string.marker_live).map { activity.getString(it) }
        // Only rows whose first text is a marker are kept. There are exactly three: the breaking
        // teaser appears twice, and one row is live.
        assertEquals(listOf(listOf(breaking, "TV Streaming prices rise again"), listOf(breaking, "TV Streaming prices rise again"), listOf(live, "RADIO Young listeners stay with radio")),
            rows.map { it.second }.filter { it.first() == breaking || it.first() == live })
        assertEquals(ArticleListItemType.TOP_FRAPI_ARTICLE to listOf("MEDIA Regional papers merge newsrooms"), rows[1])
        // Only the first article has the top layout. The same article appears again further down
        // with another layout.
        assertEquals(1, rows.count { it.first == ArticleListItemType.TOP_FRAPI_ARTICLE })
        assertEquals(listOf(breaking, "TV Streaming prices rise again"), rows[2].second)
        // Takes the three rows after the "Most read" header. Each row's first text is its rank and
        // its second text is the title.
        val mostRead = rows.dropWhile { it.second != listOf("Most read") }.drop(1).take(3)
        assertTrue(mostRead.all { it.first == ArticleListItemType.MOST_READ_FRAPI_ARTICLE })
        assertEquals(listOf("1" to "PODCAST Ad market slows down", "2" to "MEDIA Regional papers merge newsrooms", "3" to "RADIO Young listeners stay with radio"),
            mostRead.map { it.second[0] to it.second[1] })
    }

    @Test
    fun aSectionFromTheDrawerAndLatestNewsFromTheBottomBarShowTheirArticles() {
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer("Business")
        // The title can change before the list reloads, so the wait also needs the front page's
        // rows to be gone.
        idleMainUntil { activity.toolbarTitle() == "Business" && activity.shownRows().none { "Regional papers" in it } }
        assertEquals(listOf("Business", "PODCAST Ad market slows down", "ANALYSIS Publisher buys digital agency"), activity.shownRows())

        activity.findViewById<View>(R.id.navigation_bottom_latest_news).performClick()
        idleMainUntil { activity.shownRows().firstOrNull() == "Latest news" }
        assertEquals(activity.getString(R.string.navigation_bottom_latest_news), activity.toolbarTitle())
        // Row 0 is the "Latest news" header, so the newest article is at 1.
        assertEquals("MEDIA Regional papers merge newsrooms", activity.shownRows()[1])
    }

    @Test
    fun pullToRefreshFetchesAgain() {
        // The refresh starts when the spinner's animation ends: the host draws the frames.
        System.setProperty("robolectric.useRealDrawTraversals", "true")
        try {
            val activity = host.launchAndAwaitRows().get()
            // Counts the front-page requests in the backend's log. The refresh shows up as a rise
            // over the count taken before the swipe.
            val fetches = { host.backend.requestLog.count { it.startsWith("GET frapi/frontpageMap") } }
            val before = fetches()
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            val time = SystemClock.uptimeMillis()
            // All events share one timestamp. A press at y 10 is dragged to 600 and released,
            // which is long enough to start a refresh.
            listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
                .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0)) }
            // Moves the clock a second, so the spinner's animation can end and the refresh can
            // start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            idleMainUntil { fetches() > before && !swipe.isRefreshing }
        } finally {
            // Cleared in finally, so later tests run without real draw traversals.
            System.clearProperty("robolectric.useRealDrawTraversals")
        }
    }

    @Test
    fun withTheBackendStoppedANewStartShowsTheCachedFrontPage() {
        // The first start fills the cache. Its activity is fully destroyed before the backend
        // stops, so the second start can't reuse it.
        host.launchAndAwaitRows().pause().stop().destroy()
        host.stopBackend()
        val activity = host.launchAndAwaitRows().get()
        assertEquals(listOf("Top stories", "MEDIA Regional papers merge newsrooms"), activity.shownRows().take(2))
    }

    @Test
    fun aFirstStartWithoutTheBackendShowsAnErrorAndTheNextStartFetches() {
        host.stopBackend()
        val first = host.launch()
        // Without a backend or a cache, the start ends on the empty-state view.
        idleMainUntil { first.get().findViewById<View>(R.id.constraint_empty)?.visibility == View.VISIBLE }
        first.pause().stop().destroy()
        host.restartBackend()
        assertEquals("Top stories", host.launchAndAwaitRows().get().shownRows().first())
    }

    @Test
    fun anAppLinkOpensItsArticleOverTheFrontPage() {
        // An app link to article 10002 starts the activity directly.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mediawatch.example/article/10002.ece"))
        val activity = host.launch(link).get()
        idleMainUntil { activity.isArticleViewShown() && activity.articleTexts().any { "Streaming service raises prices" in it } }
        // The first start's sync ends after the article opened: the article stays in front.
        idleMainUntil { host.app.getSharedPreferences("${host.app.packageName}_preferences", 0).getBoolean("appHasBeenInitiated", false) }
        // Moving the clock lets any navigation posted after the sync run before the article is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isArticleViewShown())
        back(activity)
        // Back closes the article and leaves the front page that loaded under it.
        idleMainUntil { activity.shownRows().any { "Streaming prices rise again" in it } }
    }

    @Test
    fun backFromASectionShowsTheFrontPageAndBackThereLeavesTheApp() {
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer("Media")
        idleMainUntil { activity.toolbarTitle() == "Media" }
        back(activity)
        idleMainUntil { activity.toolbarTitle() == null && activity.shownRows().firstOrNull() == "Top stories" }
        back(activity)
        // The second back either moves the task to the back or finishes the activity, and either
        // counts as leaving the app.
        idleMainUntil { shadowOf(activity).isTaskMovedToBack || activity.isFinishing }
    }

    /**
     * Gives an empty list when the current fragment isn't an article view.
     */
    private fun ArticleListActivity.articleTexts() =
        (currentFragment as? ArticleViewFragment)?.view?.shownTexts().orEmpty()

    /** The back key; back presses are throttled, so the host's clock moves on after each. */
    private fun back(activity: ArticleListActivity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The wall clock moves too, so the throttle has passed whichever clock it reads.
        Thread.sleep(100)
    }
}
