/*
 * Drives the reading list end to end: adding and removing articles with the control in the article
 * screen, and clearing the list from the reading-list tab. It also covers the no-access state for
 * a user without access, and the repository's error results. Each test signs a user in before
 * launch, and sets backend.accessGranted where access is needed. The fake backend's request log
 * then shows which POST and DELETE calls the app made. Article rows and the tab's list are bound
 * asynchronously, so the helpers look inside the single open ArticleViewFragment and poll with
 * idleMainUntil.
 */
package app.readinglist

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.articleView.ArticleViewFragment
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.awaitOffMain
import testsupport.idleMainUntil
import testsupport.setNetworkConnected
import testsupport.signIn
import testsupport.shownTexts
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReadingListTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * Searches the article's bound content rows for the one holding the reading-list control, and
     * gives null while no single article fragment or control row is shown.
     */
    private fun ArticleListActivity.readingListControl(): TextView? =
        supportFragmentManager.fragments.filterIsInstance<ArticleViewFragment>().singleOrNull()?.view
            ?.findViewById<RecyclerView?>(R.id.rw_article_content)?.children
            ?.firstNotNullOfOrNull { it.findViewById<TextView?>(R.id.tv_reading_list_control) }

    /** Opens the article, waits for its screen's reading-list control to read [label] and taps it. */
    private fun ArticleListActivity.tapControlOf(articleId: String, label: String) {
        openArticle(articleId)
        // Waiting for the fragment to show this very article keeps a control left over from the
        // previous article from being tapped.
        idleMainUntil { supportFragmentManager.fragments.filterIsInstance<ArticleViewFragment>().singleOrNull()?.articleId == articleId }
        // The label has to match as well, because it switches between add and remove after each
        // request.
        idleMainUntil { readingListControl()?.takeIf { it.isShown }?.text == label }
        (readingListControl()!!.parent as View).performClick()
    }

    private fun ArticleListActivity.openReadingListTab(): View {
        findViewById<View>(R.id.navigation_bottom_reading_list).performClick()
        // Waits until the tab's list view exists, then returns the fragment container to search
        // within.
        idleMainUntil { findViewById<View?>(R.id.rec_reading_list) != null }
        return findViewById(R.id.fragment_container)
    }

    /**
     * Gives the list's texts only while the list is shown; a hidden list gives an empty list.
     */
    private fun View.shownListTexts() = findViewById<View>(R.id.rec_reading_list).takeIf { it.isShown }?.shownTexts().orEmpty()

    @Test
    fun articlesAddedFromTheirControlsAreShownInTheReadingListTabAndEachControlRemovesItsOwnArticle() {
        signIn(host.app, "reader-1")
        host.backend.accessGranted = true
        val activity = host.launchAndAwaitRows().get()
        // The network is connected after launch, before any control is tapped; the last test shows
        // that nothing is sent without a connection.
        setNetworkConnected(true)
        val add = activity.getString(R.string.article_content_reading_list_control_add_text)
        val remove = activity.getString(R.string.article_content_reading_list_control_remove_text)

        for (id in listOf("10001", "10002")) {
            activity.tapControlOf(id, add)
            idleMainUntil { host.backend.requestLog.any { it.startsWith("POST readingListEntry/$id") } }
            // The control must switch to the remove label after the add request.
            idleMainUntil { activity.readingListControl()?.text == remove }
            // Advances the main looper clock by two seconds, so delayed tasks posted by this tap
            // run before the next article opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        activity.tapControlOf("10001", remove)
        idleMainUntil { host.backend.requestLog.any { it.startsWith("DELETE") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Query strings are cut off, so the check is exactly one DELETE, for 10001.
        assertEquals(listOf("DELETE readingListEntry/10001"), host.backend.requestLog.filter { it.startsWith("DELETE") }.map { it.substringBefore('?') })

        val screen = activity.openReadingListTab()
        // The title that the next test shows for 10001 alone must be gone here, while the other
        // added article stays.
        idleMainUntil { screen.shownListTexts().let { texts -> texts.any { "Streaming prices rise again" in it } && texts.none { "Regional papers merge newsrooms" in it } } }
    }

    @Test
    fun theClearActionEmptiesTheListAtTheBackendAndTheTabThenShowsItsEmptyState() {
        signIn(host.app, "reader-3")
        host.backend.accessGranted = true
        val activity = host.launchAndAwaitRows().get()
        setNetworkConnected(true)
        activity.tapControlOf("10001", activity.getString(R.string.article_content_reading_list_control_add_text))
        idleMainUntil { host.backend.requestLog.any { it.startsWith("POST readingListEntry/10001") } }

        val screen = activity.openReadingListTab()
        idleMainUntil { screen.shownListTexts().any { "Regional papers merge newsrooms" in it } }
        val list = screen.findViewById<RecyclerView>(R.id.rec_reading_list)
        // The clear button sits in the list's last row, so the list is scrolled there to bind it.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleMainUntil { list.findViewById<View?>(R.id.button)?.isShown == true }
        list.findViewById<View>(R.id.button).performClick()
        // This is a lambda because the bottom sheet fragment is added only after the click, so it
        // has to be looked up again on each poll.
        val sheet = { activity.supportFragmentManager.fragments.filterIsInstance<dk.jp.android.utils.JPBottomSheetDialogFragment>().firstOrNull()?.view }
        idleMainUntil { sheet()?.findViewById<View>(R.id.button_call_to_action)?.isShown == true }
        sheet()!!.findViewById<View>(R.id.button_call_to_action).performClick()

        // Clearing sends one DELETE for the whole list, not one per entry.
        idleMainUntil { host.backend.requestLog.any { it.startsWith("DELETE readingList?") } }
        idleMainUntil { screen.findViewById<View>(R.id.constraint_empty).isShown }
        assertTrue(screen.shownListTexts().isEmpty())
    }

    @Test
    fun withoutAccessTheReadingListTabShowsTheNoAccessStateAndTheControlAddsNothing() {
        signIn(host.app, "reader-2")
        val activity = host.launchAndAwaitRows().get()
        setNetworkConnected(true)

        val screen = activity.openReadingListTab()
        idleMainUntil { screen.findViewById<View>(R.id.constraint_no_access).isShown }
        // The list stays hidden while the no-access state is shown.
        assertEquals(false, screen.findViewById<View>(R.id.rec_reading_list).isShown)

        activity.tapControlOf("10001", activity.getString(R.string.article_content_reading_list_control_add_text))
        // Without access, tapping the control shows a bottom sheet, and no entry request reaches
        // the backend.
        idleMainUntil { activity.supportFragmentManager.fragments.any { it is dk.jp.android.utils.JPBottomSheetDialogFragment } }
        assertTrue(host.backend.requestLog.none { it.contains("readingListEntry") })
    }

    @Test
    fun aFailedStepIsReportedWithItsSourceAndWithoutAConnectionNothingIsSent() {
        signIn(host.app, "reader-4")
        host.backend.accessGranted = true
        // Builds a separate repository from the factory, outside any screen.
        val repository = ReadingListRepositoryFactory(host.app).create()
        setNetworkConnected(true)
        // The calls are nested: each poll runs hasAccess off the main thread and repeats until
        // access is confirmed.
        idleMainUntil { awaitOffMain { repository.hasAccess() } }

        // Adding 99999 fails, and the result pairs FAILED with ADD as the source of the error.
        assertEquals(ClearResult.FAILED to ErrorSource.ADD, awaitOffMain { repository.toggleArticle("99999") })
        setNetworkConnected(false)
        val sent = host.backend.requestLog.size
        // Offline, the result carries no error source, and the unchanged log size shows that no
        // request was made.
        assertEquals(ClearResult.MISSING_INTERNET_CONNECTION to null, awaitOffMain { repository.toggleArticle("10001") })
        assertEquals(sent, host.backend.requestLog.size)
    }
}
