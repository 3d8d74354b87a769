/*
 * Changes the mocked login state in MockedLoginStateHolder's flow while the locked article 10004
 * stays open, and expects the paywall to follow each change. Subscriber access hides the paywall,
 * the device-limit state shows its text, and the real state shows the not-logged-in text, since
 * nobody signed in.
 */
package debug.auth

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import debug.mocking.MockedLoginState
import debug.mocking.MockedLoginStateHolder
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.idleMainUntil
import testsupport.shownTexts

@RunWith(RobolectricTestRunner::class)
class DebugAuthManagerTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        // The holder's flow is a shared object that outlives this test instance, so it is reset
        // before the next test runs.
        MockedLoginStateHolder.stateFlow.value = MockedLoginState.REAL_STATE
        host.close()
    }

    private fun ArticleListActivity.paywallTexts() = findViewById<View?>(R.id.placeholder_bottom)?.shownTexts().orEmpty()

    @Test
    fun theDebugMenusMockedLoginStatesDecideTheLockedArticlesPaywall() {
        // The state is set before the launch, so the first paywall decision already sees
        // subscriber access.
        MockedLoginStateHolder.stateFlow.value = MockedLoginState.SUBSCRIBER_ACCESS
        val activity = host.launchAndAwaitRows().get()
        activity.openArticle("10004")
        idleMainUntil { (activity.findViewById<RecyclerView?>(R.id.rw_article_content)?.childCount ?: 0) > 0 }
        idleMainUntil { activity.paywallTexts().isEmpty() }

        MockedLoginStateHolder.stateFlow.value = MockedLoginState.SUBSCRIBER_DEVICE_LIMIT_REACHED
        // No relaunch or reopen happens here: the open article has to react to the flow's new
        // value.
        idleMainUntil { activity.paywallTexts().contains(activity.getString(R.string.paywall_devicelimit_reached)) }

        MockedLoginStateHolder.stateFlow.value = MockedLoginState.REAL_STATE
        idleMainUntil { activity.paywallTexts().contains(activity.getString(R.string.paywall_not_loggedin)) }
    }
}
