package dk.jp.android.features.settings

import android.view.View
import androidx.preference.ListPreference
import com.google.android.material.navigation.NavigationView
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

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun aFontSizeChosenInTheSettingsAppliesWhenTheScreenRestarts() {
        val activity = host.launchAndAwaitRows().get()
        shadowOf(activity).clickMenuItem(android.R.id.home)
        activity.findViewById<NavigationView>(R.id.drawer_menu).getHeaderView(0).findViewById<View>(R.id.settingsBtn).performClick()
        idleMainUntil { activity.currentFragment is SettingsFragment && (activity.currentFragment as SettingsFragment).view != null }

        val fontSize = (activity.currentFragment as SettingsFragment).findPreference<ListPreference>(activity.getString(R.string.sharedpreferences_list_font_size))!!
        fontSize.value = "1.3"
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleListActivity::class.java.name, restart.component?.className)
        assertEquals(1.3f, host.launch(restart).get().resources.configuration.fontScale)
    }
}
