/*
 * Opens the locked article 10004 as a signed-in user and checks what the backend's access answer
 * decides. Without access, the bottom placeholder shows the no-access paywall text and the
 * article's end lacks a known sentence. With accessGranted set, that sentence appears and the
 * placeholder shows no text. Each test gets its own AppHost, closed after it.
 */
package app.userinfo

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.features.articleList.ArticleListActivity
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
import testsupport.shownTexts
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class PaywallAccessTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /** Starts signed in, waits for the access data the start fetched from the backend and opens the locked article. */
    private fun openLockedArticle(): ArticleListActivity {
        signIn(host.app, "subscriber-1")
        val activity = host.launchAndAwaitRows().get()
        // The article opens only once the start's access request is in the backend's log, so the
        // paywall isn't judged before that request went out.
        idleMainUntil { host.backend.requestLog.any { it.startsWith("POST accessManagement/userAccessData") } }
        activity.openArticle("10004")
        idleMainUntil { (activity.findViewById<RecyclerView?>(R.id.rw_article_content)?.childCount ?: 0) > 0 }
        return activity
    }

    /**
     * orEmpty makes a missing placeholder read the same as a placeholder that shows nothing.
     */
    private fun ArticleListActivity.paywallTexts() = findViewById<View?>(R.id.placeholder_bottom)?.shownTexts().orEmpty()

    /** Scrolls to the article's end as a reader would and gives the texts shown there. */
    private fun ArticleListActivity.textsAtTheEnd(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rw_article_content)
        // 100 000 px scrolls past the end of the article. The idle that follows lets the list bind
        // the rows that scrolled into view.
        list.scrollBy(0, 100_000)
        shadowOf(Looper.getMainLooper()).idle()
        return list.shownTexts()
    }

    @Test
    fun aLockedArticleShowsThePaywallWithoutAccess() {
        val activity = openLockedArticle()
        idleMainUntil { activity.paywallTexts().contains(activity.getString(R.string.paywall_no_access)) }
        assertTrue(activity.textsAtTheEnd().none { "The price was not disclosed." in it })
    }

    @Test
    fun aLockedArticleShowsItsContentWithAccess() {
        // This must be set before the start, since the access data is fetched during it.
        host.backend.accessGranted = true
        val activity = openLockedArticle()
        idleMainUntil { activity.textsAtTheEnd().any { "The price was not disclosed." in it } }
        assertEquals(emptyList<String>(), activity.paywallTexts())
    }
}
