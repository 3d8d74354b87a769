/*
 * Checks that choosing Podcasts in the drawer, when the backend offers more than one show, opens
 * PodcastListsMenuFragment listing each show's title. It also checks that the toolbar title reads
 * Podcasts.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.chooseInDrawer
import testsupport.idleMainUntil
import testsupport.shownTexts
import testsupport.toolbarTitle

@RunWith(RobolectricTestRunner::class)
class PodcastListsMenuFragmentTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun aPodcastMenuItemWithSeveralShowsListsTheirTitlesFromSpreaker() {
        // Added before launch, so the menu's first load already includes this second show next to
        // The Media Show.
        host.backend.addShow(7002, "Business Weekly")
        val activity = host.launchAndAwaitRows().get()
        activity.chooseInDrawer("Podcasts")
        idleMainUntil {
            (activity.currentFragment as? PodcastListsMenuFragment)?.view?.shownTexts().orEmpty()
                .containsAll(listOf("The Media Show", "Business Weekly"))
        }
        assertEquals("Podcasts", activity.toolbarTitle())
    }
}
