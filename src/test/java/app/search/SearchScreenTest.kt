/*
 * Opens search from the drawer and runs three queries in a row against the fake backend. It checks
 * that each query shows only its own results or its no-results message, and that each query made
 * exactly one search request. It also checks that tapping a result opens that article.
 */
package app.search

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.features.search.SearchFragment
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.idleMainUntil
import testsupport.shownTexts
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * Gives the titles of the rows currently laid out, skipping rows that have no title view.
     */
    private fun RecyclerView.shownTitles() =
        children.mapNotNull { it.findViewById<TextView>(R.id.tv_search_title)?.text?.toString() }.toList()

    @Test
    fun eachSearchFromTheDrawerShowsItsOwnResultsOrItsNoResultsMessageAndATapOpensOne() {
        val activity = host.launchAndAwaitRows().get()
        // Taps the toolbar's home item to open the drawer, where the search button lives.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        activity.findViewById<View>(R.id.searchBtn).performClick()
        idleMainUntil { activity.supportFragmentManager.fragments.any { it is SearchFragment && it.isResumed } }
        val searchView = activity.getToolbarBinding()!!.searchView
        val results = activity.findViewById<RecyclerView>(R.id.rec_search_results)
        // The info text carries the no-results message, which quotes the query.
        val message = activity.findViewById<View>(R.id.tv_info) as TextView

        searchView.setQuery("newsroom", true)
        idleMainUntil { results.shownTitles().isNotEmpty() }
        assertEquals(listOf("Regional papers merge their newsrooms", "Radio listening holds steady among young listeners"), results.shownTitles())

        searchView.setQuery("zebra crossing", true)
        idleMainUntil { message.isShown && "zebra crossing" in message.text }
        // Results from the earlier query must not linger.
        assertEquals(emptyList<String>(), results.shownTexts())

        searchView.setQuery("digital", true)
        idleMainUntil { results.isShown && results.shownTitles().isNotEmpty() }
        assertEquals(listOf("Publisher buys digital agency to grow its subscription business"), results.shownTitles())
        // Advancing two seconds of looper time first means any delayed extra request would already
        // be logged: three queries must give three search requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(3, host.backend.requestLog.count { it.startsWith("GET search") })

        // The first row is the single result of the last query.
        results.getChildAt(0).performClick()
        idleMainUntil {
            // The opened article's first content row must show that headline.
            activity.findViewById<RecyclerView?>(R.id.rw_article_content)?.getChildAt(0)?.shownTexts()
                ?.contains("Publisher buys digital agency to grow its subscription business") == true
        }
    }
}
