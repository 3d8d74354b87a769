/*
 * Drives sign-in and sign-out from the article list's navigation drawer against the fake sign-in
 * service and backend held by AppHost. It checks the requests each fake logs and which entry the
 * drawer offers afterwards. JUnit builds a new AppHost for each test, and tearDown closes it. One
 * test presets a user and access, authorizes in the browser, reads a locked article and logs out.
 * The other cancels the browser step, then signs in on a second tap.
 */
package app.auth

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.authorizeInBrowser
import testsupport.chooseInDrawer
import testsupport.idleMainUntil
import testsupport.shownTexts

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * True when the drawer holds an item titled exactly [title]; the tests treat the logout entry
     * appearing as the sign that sign-in finished, and the login entry as the reverse.
     */
    private fun ArticleListActivity.drawerOffers(title: String): Boolean =
        findViewById<NavigationView>(R.id.drawer_menu).menu.children.any { it.title == title }

    @Test
    fun loggingInFromTheDrawerSignsTheUserInThroughTheServiceAndOpensTheirLockedArticle() {
        host.signInService.user = "subscriber-7"
        // Access must be granted for article 10004 below to show its closing sentence with no
        // placeholder text under it.
        host.backend.accessGranted = true
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer(activity.getString(R.string.login))
        authorizeInBrowser(activity)

        // Waiting on the drawer first means the request logs are read only after sign-in has
        // finished.
        idleMainUntil { activity.drawerOffers(activity.getString(R.string.logout)) }
        assertTrue(host.signInService.requestLog.any { it.startsWith("POST auth/realms/publisher/protocol/openid-connect/token") })
        assertTrue(host.backend.requestLog.any { it.startsWith("POST accessManagement/userAccessData") })
        activity.openArticle("10004")
        idleMainUntil { (activity.findViewById<RecyclerView?>(R.id.rw_article_content)?.childCount ?: 0) > 0 }
        // Scrolls far down on each retry so that the row holding the last sentence gets laid out
        // and bound; only shown texts count.
        idleMainUntil { activity.findViewById<RecyclerView>(R.id.rw_article_content).apply { scrollBy(0, 100_000) }.shownTexts().any { "The price was not disclosed." in it } }
        // A missing placeholder view gives null and so an empty list, which passes too.
        assertEquals(emptyList<String>(), activity.findViewById<View?>(R.id.placeholder_bottom)?.shownTexts().orEmpty())

        activity.chooseInDrawer(activity.getString(R.string.logout))
        idleMainUntil { host.signInService.requestLog.any { it.startsWith("GET auth/realms/publisher/protocol/openid-connect/logout?id_token_hint=") } }
        idleMainUntil { activity.drawerOffers(activity.getString(R.string.login)) }
    }

    @Test
    fun aCancelledLoginLeavesTheUserLoggedOutAndAsksForNoTokensAndASecondTapSignsIn() {
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer(activity.getString(R.string.login))
        authorizeInBrowser(activity, cancel = true)

        // At least two access lookups are awaited, so the asserts below run after the cancel has
        // been handled.
        idleMainUntil { host.backend.requestLog.count { it.startsWith("POST accessManagement/userAccessData") } >= 2 }
        assertTrue(activity.drawerOffers(activity.getString(R.string.login)))
        // No token request may appear, because the browser step returned no authorization.
        assertTrue(host.signInService.requestLog.none { "openid-connect/token" in it })

        // A second tap opens the sign-in page again.
        activity.chooseInDrawer(activity.getString(R.string.login))
        authorizeInBrowser(activity)
        idleMainUntil { activity.drawerOffers(activity.getString(R.string.logout)) }
    }
}
