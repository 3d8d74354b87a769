/*
 * Checks that logging out from the drawer deletes the backend session of a user who was signed in
 * before launch, and that the drawer brings the login entry back.
 */
package app.auth

import androidx.core.view.children
import com.google.android.material.navigation.NavigationView
import dk.watchmedier.mediawatch.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.chooseInDrawer
import testsupport.idleMainUntil
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun loggingOutFromTheDrawerEndsTheBackendSessionAndTheDrawerOffersLoginAgain() {
        signIn(host.app, "reader-3")
        val activity = host.launchAndAwaitRows().get()
        // Logout is chosen only after the access lookup, once the app treats the user as signed
        // in.
        idleMainUntil { host.backend.requestLog.any { it.startsWith("POST accessManagement/userAccessData") } }
        val logout = activity.getString(R.string.logout)
        activity.chooseInDrawer(logout)

        // The deleted path ends in session-reader-3, which matches the user given to signIn above.
        idleMainUntil { host.backend.requestLog.any { it.startsWith("DELETE accessManagement/userSession/session-reader-3") } }
        val menu = activity.findViewById<NavigationView>(R.id.drawer_menu).menu
        idleMainUntil { menu.children.any { it.title == activity.getString(R.string.login) } }
    }
}
