/*
 * Opens the debug screen from the drawer header and picks the LOGGED_IN mocked state in its
 * spinner. It expects the drawer's first menu item to switch from the login text to the logout
 * text. The mocked state is kept in a shared holder, so tearDown puts it back to the real state.
 */
package dk.jp.android.features.debug

import android.view.View
import android.widget.Spinner
import com.google.android.material.navigation.NavigationView
import debug.mocking.MockedLoginState
import debug.mocking.MockedLoginStateHolder
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class DebugFragmentTest {

    private val host = AppHost()

    @After
    fun tearDown() {
        MockedLoginStateHolder.stateFlow.value = MockedLoginState.REAL_STATE
        host.close()
    }

    @Test
    fun aMockedLoginStateChosenOnTheDebugScreenShowsInTheDrawer() {
        val activity = host.launchAndAwaitRows().get()
        val drawer = activity.findViewById<NavigationView>(R.id.drawer_menu)
        // Waits for the drawer to show the signed-out menu first, so the later logout title can
        // only come from the spinner.
        idleMainUntil { drawer.menu.size() > 0 && drawer.menu.getItem(0).title == activity.getString(R.string.login) }
        // Clicking the home item opens the drawer, whose header holds the debug button.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        drawer.getHeaderView(0).findViewById<View>(R.id.debugBtn).performClick()
        idleMainUntil { activity.currentFragment is DebugFragment && activity.findViewById<Spinner>(R.id.sp_mocked_login_state) != null }

        val spinner = activity.findViewById<Spinner>(R.id.sp_mocked_login_state)
        // The position is found by item value, not by index, so the spinner's order doesn't
        // matter. first() throws if no item equals LOGGED_IN.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == MockedLoginState.LOGGED_IN })
        idleMainUntil { drawer.menu.getItem(0).title == activity.getString(R.string.logout) }
    }
}
