/*
 * Chooses Contact in the drawer and checks that a ServicePageFragment with that title shows the
 * fetched page text. It then checks that the page's empty-state view stays hidden after a short
 * wait.
 */
package dk.jp.android.features.drawerMenu

import android.view.View
import dk.jp.android.features.servicepageView.ServicePageFragment
import dk.watchmedier.mediawatch.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.chooseInDrawer
import testsupport.idleMainUntil
import testsupport.shownTexts
import testsupport.toolbarTitle

@RunWith(RobolectricTestRunner::class)
class DrawerMenuFragmentTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun theDrawerOpensAServicePage() {
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer("Contact")
        // Both the title and the page text must appear, since the title can be set before the page
        // is fetched.
        idleMainUntil {
            activity.toolbarTitle() == "Contact" &&
                (activity.currentFragment as? ServicePageFragment)?.view?.shownTexts().orEmpty().any { "Write to the newsroom" in it }
        }
        // The error state of the page's first, empty state does not land over the fetched page.
        val settled = System.currentTimeMillis() + 500
        idleMainUntil { System.currentTimeMillis() > settled }
        // requireView throws if the current fragment has no view, failing the test rather than
        // passing on a missing page.
        assertEquals(View.GONE, activity.currentFragment!!.requireView().findViewById<View>(R.id.constraint_empty).visibility)
    }
}
