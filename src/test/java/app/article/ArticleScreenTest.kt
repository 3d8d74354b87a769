package app.article

import android.app.AlertDialog
import android.content.ClipboardManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.JPWebView
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.watchmedier.mediawatch.R
import java.net.URLDecoder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import standin.MeasurementService
import testsupport.AppHost
import testsupport.idleMainUntil
import testsupport.openFromFrontPage
import testsupport.setNetworkConnected
import testsupport.signIn
import testsupport.shownRows
import testsupport.shownTexts

// Native graphics lay text out as a device does, so a tap can find a link in it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh host
     * and backend state.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * Nullable so a polling condition can call it before the article list is in the hierarchy and
     * get null instead of failing.
     */
    private fun ArticleListActivity.articleList() = findViewById<RecyclerView?>(R.id.rw_article_content)

    /** Scrolls through the article and returns each row's holder kind and texts, top to bottom. */
    private fun ArticleListActivity.articleRows(): List<Pair<String, String>> {
        // With no article list yet, there are no rows to read.
        val list = articleList() ?: return emptyList()
        // Keyed by adapter position, so a row seen after several scrolls is stored once and its
        // latest texts win.
        val rows = linkedMapOf<Int, Pair<String, String>>()
        // Scrolls to each position in turn, because views exist only for the rows laid out around
        // the current scroll point.
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            // Idling runs the layout pass the scroll requested, so the children read below are
            // bound to their new positions.
            shadowOf(Looper.getMainLooper()).idle()
            // Reads every attached child, not only the target. Rows near the target are picked up
            // again and overwrite their entries.
            list.children.forEach { child ->
                val holder = list.getChildViewHolder(child)
                // The value is the holder's class name and the row's shown texts joined by " | ".
                // simpleName is null for an anonymous class, and the !! would then throw.
                rows[holder.bindingAdapterPosition] = holder::class.simpleName!! to child.shownTexts().joinToString(" | ")
            }
        }
        // Sorting by position gives top-to-bottom order. For three items, the map may fill as 0,1
        // and then 2, and still comes out as rows 0,1,2.
        return rows.toSortedMap().values.toList()
    }

    /**
     * Polls like idleMainUntil but hands back the value that ended the wait, not just true.
     */
    private fun <T : Any> idleMainUntilNotNull(find: () -> T?): T {
        var found: T? = null
        // Each poll stores its result, so once the condition holds, found keeps the non-null value
        // it saw.
        idleMainUntil { find().also { found = it } != null }
        return found!!
    }

    /**
     * Opens an article and checks its blocks. It then goes back and checks that the front-page row
     * is marked as read.
     */
    @Test
    fun aTappedFrontPageRowOpensTheArticleWithItsBlocksAndTheRowIsThenShownAsRead() {
        val activity = host.launchAndAwaitRows().get()
        activity.openFromFrontPage("Regional papers merge newsrooms")
        val rows = activity.articleRows()
        // The toolbar shows the article's section name, not its title.
        assertEquals("Media", activity.supportActionBar?.title)
        // The first row holds the article's own headline, which is worded differently from the
        // front-page title.
        assertTrue(rows.first().second.contains("Regional papers merge their newsrooms"))
        val kinds = rows.map { it.first }
        // The message argument lists every holder kind found, so a failure shows which one is
        // missing.
        assertTrue(kinds.toString(), kinds.containsAll(listOf("TextContentHolder", "ArticleTextHolder", "FactBoxHolder", "ListContentHolder", "WebContentHolder", "ArticleContentShareGiftHolder")))
        assertTrue(rows.any { "Shared sports desk" in it.second } && rows.any { "The papers" in it.second })
        // The quote row joins the quote and its attribution with the " | " separator that
        // articleRows uses.
        assertTrue(rows.contains("TextContentViewHolder" to "Readers will find both papers as they know them. | Mette Lund, editor-in-chief"))

        activity.onBackPressedDispatcher.onBackPressed()
        // Waits for the front-page list to show the opened article's row again after back.
        idleMainUntil { activity.shownRows().any { "Regional papers merge newsrooms" in it } }
        val list = activity.findViewById<RecyclerView>(R.id.articleListRecyclerView)
        // Maps each shown title to isActivated, the flag this test reads as "already read".
        val titles = list.children.mapNotNull { it.findViewById<TextView>(R.id.tv_title) }.associate { it.text.toString() to it.isActivated }
        // The opened article is activated. The unopened one is not, so the flag tracks reading and
        // is not set on every row.
        assertEquals(true, titles.entries.first { "Regional papers merge newsrooms" in it.key }.value)
        assertEquals(false, titles.entries.first { "Streaming prices rise again" in it.key }.value)
    }

    @Test
    fun theRelatedArticlesAtTheEndMarkTheLockedOneAndATapOpensOneInTheApp() {
        val activity = host.launchAndAwaitRows().get()
        val list = activity.openFromFrontPage("Regional papers merge newsrooms")
        // The position comes from the adapter's items, because the related block may not have a
        // view until it is scrolled to.
        val position = (list.adapter as ArticleContentAdapter).items.indexOfFirst { it is article.content.RelatedArticlesContent }
        list.scrollToPosition(position)
        // Waits until the holder at that position is bound and has its related-articles container.
        val related = idleMainUntilNotNull { list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<ViewGroup>(R.id.lin_related_articles) }
        val titles = related.children.map { it.findViewById<TextView>(R.id.tv_title).text as android.text.Spanned }.toList()
        assertEquals(listOf("Radio listening holds steady among young listeners", "Publisher buys digital agency to grow its subscription business"), titles.map { it.toString().trim() })
        // Counts image spans per title: the second related article carries one, which marks it as
        // locked, and the first has none.
        assertEquals(listOf(0, 1), titles.map { it.getSpans(0, it.length, android.text.style.ImageSpan::class.java).size })

        related.getChildAt(0).performClick()
        // The opened article's title appears in the first row of the article list, so the tap
        // opened it inside the app.
        idleMainUntil { activity.articleList()?.getChildAt(0)?.shownTexts()?.contains("Radio listening holds steady among young listeners") == true }
    }

    @Test
    fun anArticlesVideoTakesTheTopImagesPlaceAndOpensThePlayerBesideItsUpdateNoteBrandInlineImageAndToolbox() {
        val activity = host.launchAndAwaitRows().get()
        val list = activity.openFromFrontPage("Young listeners stay with radio")
        val rows = activity.articleRows()
        val kinds = rows.map { it.first }
        // The video replaces the top image: a VideoItemHolder is present and no ArticleImageHolder
        // is.
        assertTrue(kinds.toString(), kinds.containsAll(listOf("VideoItemHolder", "WebContentHolder")) && "ArticleImageHolder" !in kinds)
        // The update note is shown in the first row, above the body.
        assertTrue(rows.first().second, "Updated with the autumn figures" in rows.first().second)
        assertTrue(rows.toString(), rows.contains("BylineViewHolder" to "Peter Holm | Audio Desk"))
        // The inline image splits its paragraph: the text after it follows it in a row of its own.
        val image = rows.indexOf("ImageContentHolder" to "Daily reach, 2019 to 2024")
        // The image row must not be first, and the row after it starts with the text that followed
        // the image in the same paragraph.
        assertTrue(rows.toString(), image > 0 && rows[image + 1].second.startsWith("Most of them listen in the morning."))
        val items = (list.adapter as ArticleContentAdapter).items
        // Exactly one WebContent item exists, and it carries the toolbox's HTML.
        assertTrue(items.filterIsInstance<article.content.WebContent>().single().html!!.contains("Radio still reaches the young"))

        val position = items.indexOfFirst { it is article.content.ArticleVideoContent }
        list.scrollToPosition(position)
        (idleMainUntilNotNull { list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(R.id.img_thumb) }.parent as View).performClick()
        // Polls until a VideoFragment exists and its player view has a player attached.
        val player = idleMainUntilNotNull {
            activity.supportFragmentManager.fragments.filterIsInstance<dk.jp.android.features.mediaPlayer.video.VideoFragment>().firstOrNull()?.binding?.videoPlayer?.player
        }
        // The player is loaded with the video's file URL, not a page URL.
        assertEquals("https://mediawatch.example/video/10005.mp4", player.currentMediaItem?.localConfiguration?.uri.toString())
    }

    @Test
    fun anArticleEditedWhileTheScreenWasAwayIsOfferedAsUpdatedOnResume() {
        val controller = host.launchAndAwaitRows()
        val activity = controller.get()
        activity.openFromFrontPage("Regional papers merge newsrooms")
        // Moves the looper clock 10 seconds ahead so delayed work from opening has run before
        // checking that no snackbar is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val updated = activity.getString(R.string.article_view_article_updated_message)
        // Re-reads on every call; a snackbar view that is present but hidden counts as null.
        val snackbarText = { activity.findViewById<TextView?>(R.id.snackbar_text)?.takeIf { it.isShown }?.text?.toString() }
        assertEquals(null, snackbarText())

        // Gives article 10001 a new modified time on the backend while the screen stays open.
        host.backend.touchArticle(10001, "2024-05-03T09:00:00+02:00")
        // Pausing and resuming makes the screen check the article again, which brings up the
        // snackbar.
        controller.pause().resume()
        idleMainUntil { snackbarText() == updated }
        // The snackbar's action reloads the article; the wait checks that its headline is shown
        // again.
        activity.findViewById<View>(R.id.snackbar_action).performClick()
        idleMainUntil { activity.articleList()?.getChildAt(0)?.shownTexts()?.contains("Regional papers merge their newsrooms") == true }
    }

    @Test
    fun aWebBlockShowsTheConsentPanelUntilExternalContentIsAcceptedAndItsContentAfter() {
        val activity = host.launchAndAwaitRows().get()
        // The first start asks for consent: the reader denies all.
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The negative button denies every consent, so web content starts out blocked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val list = activity.openFromFrontPage("Regional papers merge newsrooms")
        val position = (list.adapter as ArticleContentAdapter).items.indexOfFirst { it is article.content.WebContent }
        list.scrollToPosition(position)
        val webView = { list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<JPWebView>(R.id.web_content_webview) }
        // The consent button is inside the web-content row and must be visible.
        val consentButton = idleMainUntilNotNull { webView()?.findViewById<View>(R.id.btn_consent)?.takeIf { it.isShown } }
        // While consent is missing, the web view has never been given HTML to load.
        assertEquals(null, shadowOf(webView()).lastLoadDataWithBaseURL)

        consentButton.performClick()
        // The consent button opens the consent dialog again; the positive button below accepts.
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After accepting, HTML has been loaded into the web view and its loading indicator is
        // shown.
        idleMainUntil { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL != null && it.findViewById<View>(R.id.progress_loading).isShown } == true }
        assertEquals(false, webView()!!.findViewById<View>(R.id.btn_consent).isShown)
    }

    @Test
    fun openingAnArticleSendsItsScreenViewToTheCollectorAndAPageViewToTheMeasurementService() {
        val activity = host.launchAndAwaitRows().get()
        // Counted before opening, so only page views caused by opening the article count.
        val pageViews = MeasurementService.pageViews.size
        activity.openFromFrontPage("Regional papers merge newsrooms")

        // Request log entries are URL-encoded. Decoding them lets the check find the JSON fields
        // for content id 10001 and the ArticleViewFragment screen in a logged GET.
        idleMainUntil {
            host.backend.requestLog.map { URLDecoder.decode(it, "UTF-8") }
                .any { it.startsWith("GET i?e=ue&") && "\"content_id\":10001" in it && "\"name\":\"ArticleViewFragment\"" in it }
        }
        // Opening the article also adds at least one page view to the measurement service.
        assertTrue(MeasurementService.pageViews.size > pageViews)
    }

    @Test
    fun theArticlesTopImageOpensTheImageViewer() {
        val activity = host.launchAndAwaitRows().get()
        val list = activity.openFromFrontPage("Streaming prices rise again")
        // Clicks the attached row whose holder is the top image's holder.
        list.children.first { list.getChildViewHolder(it) is article.holders.ArticleImageHolder }.performClick()
        // Passes once an ImageViewFragment is added and resumed.
        idleMainUntil { activity.supportFragmentManager.fragments.any { it is dk.jp.android.features.imageView.ImageViewFragment && it.isResumed } }
    }

    @Test
    fun thePodcastEpisodeInAnArticleShowsItsEpisodeAndPlaysIt() {
        // The connection is reported as up before launch.
        setNetworkConnected(true)
        val activity = host.launchAndAwaitRows().get()
        val list = activity.openFromFrontPage("Ad market slows down")
        val position = (list.adapter as ArticleContentAdapter).items.indexOfFirst { it is article.content.PodcastEpisodeContent }
        list.scrollToPosition(position)
        // Waits until the row at the podcast's position shows the episode title, meaning the
        // episode has loaded.
        val row = idleMainUntilNotNull { list.findViewHolderForAdapterPosition(position)?.itemView?.takeIf { it.shownTexts().any { "Why the ad market slowed" in it } } }
        row.performClick()
        // The host's part: Android hands the start request to the service.
        idleMainUntil { host.deliverStartedServices().mediaMetadata.value != null }
        // Playback has started once the activity's media metadata carries the episode's id, 8001.
        idleMainUntil { activity.getMediaMetadata()?.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == "8001" }
    }

    @Test
    fun aLinkToAnotherArticleInTheTextOpensThatArticleInTheApp() {
        val activity = host.launchAndAwaitRows().get()
        val list = activity.openFromFrontPage("Young listeners stay with radio")
        // Finds the text block that holds the "Read also" link.
        val position = (list.adapter as ArticleContentAdapter).items.indexOfFirst { (it as? article.content.TextContent)?.html?.contains("Read also") == true }
        list.scrollToPosition(position)
        val text = idleMainUntilNotNull { list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.tv_text) }
        val spanned = text.text as android.text.Spanned
        // The block must contain exactly one URL span, the link under test.
        val link = spanned.getSpans(0, spanned.length, android.text.style.URLSpan::class.java).single()
        // Two characters into the link, so the tap lands inside the link's text and not on its
        // boundary.
        val offset = spanned.getSpanStart(link) + 2
        // Layout coordinates exclude padding. The left and top padding are added to get view
        // coordinates, and y is the middle of the link's line.
        val line = text.layout.getLineForOffset(offset)
        val x = text.layout.getPrimaryHorizontal(offset) + text.totalPaddingLeft
        val y = (text.layout.getLineTop(line) + text.layout.getLineBottom(line)) / 2f + text.totalPaddingTop
        val time = android.os.SystemClock.uptimeMillis()
        // A DOWN and an UP at the same place and time form a tap that the text view's link
        // handling receives.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { text.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, y, 0)) }
        // The linked article opens in the app when its headline shows in the first row.
        idleMainUntil { activity.articleList()?.getChildAt(0)?.shownTexts()?.contains("Regional papers merge their newsrooms") == true }
    }

    @Test
    fun theShareRowSharesTheArticlesTitleAndLink() {
        val activity = host.launchAndAwaitRows().get()
        val list = activity.openFromFrontPage("Regional papers merge newsrooms")
        // The share row is the last item of the article.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        val share = idleMainUntilNotNull { list.findViewById<View>(R.id.share_click_area) }
        share.performClick()
        // The started intent is ACTION_SEND itself, with the headline as subject and the article's
        // desktop URL as text.
        val sent = idleMainUntilNotNull { shadowOf(activity).nextStartedActivity }
        assertEquals(android.content.Intent.ACTION_SEND, sent.action)
        assertEquals("Regional papers merge their newsrooms", sent.getStringExtra(android.content.Intent.EXTRA_SUBJECT))
        assertEquals("https://mediawatch.example/article/10001.ece", sent.getStringExtra(android.content.Intent.EXTRA_TEXT))
    }

    @Test
    fun aSubscriberGivesALockedArticleAwayThroughTheGiftSheet() {
        setNetworkConnected(true)
        // Signs in as a subscriber, and the backend grants access, so the gift option can appear.
        signIn(host.app, "subscriber-1")
        host.backend.accessGranted = true
        val activity = host.launchAndAwaitRows().get()
        // Waits until the access data has been requested before opening the locked article.
        idleMainUntil { host.backend.requestLog.any { it.startsWith("POST accessManagement/userAccessData") } }
        val list = activity.openFromFrontPage("Publisher buys digital agency")
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The gift area may be present but hidden, so the wait is for it to be shown.
        idleMainUntilNotNull { list.findViewById<View>(R.id.gift_click_area)?.takeIf { it.isShown } }.performClick()

        // Waits for the bottom sheet whose clipboard button is visible.
        val sheet = idleMainUntilNotNull {
            activity.supportFragmentManager.fragments.filterIsInstance<JPBottomSheetDialogFragment>().firstOrNull()?.view
                ?.takeIf { it.findViewById<View>(R.id.button_clip_board)?.isShown == true }
        }
        // The sheet shows the gift count text "0 af 5" before any gift is made.
        assertTrue(sheet.shownTexts().toString(), sheet.shownTexts().any { "0 af 5" in it })
        sheet.findViewById<View>(R.id.button_clip_board).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // The copied link is the article's URL with a giftToken query parameter.
        idleMainUntil { clipboard.primaryClip?.getItemAt(0)?.text?.startsWith("https://mediawatch.example/article/10004.ece?giftToken=") == true }
        // Exactly one gift is created on the backend for the single clipboard tap.
        assertEquals(1, host.backend.requestLog.count { it.startsWith("POST gift") })
    }
}
