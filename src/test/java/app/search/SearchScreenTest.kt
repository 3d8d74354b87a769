package app.search

import android.view.View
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

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun searchFromTheDrawerShowsTheMatchingArticlesAndATapOpensOne() {
        val activity = host.launchAndAwaitRows().get()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        activity.findViewById<View>(R.id.searchBtn).performClick()
        idleMainUntil { activity.supportFragmentManager.fragments.any { it is SearchFragment && it.isResumed } }
        activity.getToolbarBinding()!!.searchView.setQuery("newsroom", true)

        val results = activity.findViewById<RecyclerView>(R.id.rec_search_results)
        idleMainUntil { results.childCount > 0 }
        val titles = results.children.map { it.findViewById<android.widget.TextView>(R.id.tv_search_title)?.text?.toString() }.toList()
        assertEquals(listOf("Regional papers merge their newsrooms", "Radio listening holds steady among young listeners"), titles.filterNotNull())

        results.getChildAt(1).performClick()
        idleMainUntil {
            activity.findViewById<RecyclerView?>(R.id.rw_article_content)?.getChildAt(0)?.shownTexts()
                ?.contains("Radio listening holds steady among young listeners") == true
        }
    }
}
