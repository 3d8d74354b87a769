/*
 * Exercises the settings screen reached through the navigation drawer header's button. One test
 * sets a font size and checks that the activity finishes and restarts ArticleListActivity, and
 * that the restarted activity's configuration carries the chosen scale. The other declines the
 * consent dialog shown at launch, then checks the feedback entry's mail chooser intent. It also
 * checks that reopening consent from the settings and accepting it turns performance collection
 * and tracking back on. Rows are tapped by their adapter position after being scrolled into view.
 */
package dk.jp.android.features.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.preference.ListPreference
import androidx.preference.PreferenceGroup
import app.ui.JPTracking
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.android.material.navigation.NavigationView
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.BuildConfig
import dk.watchmedier.mediawatch.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.AppHost
import testsupport.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /** Opens the settings from the drawer's header. */
    private fun ArticleListActivity.openSettings(): SettingsFragment {
        // The toolbar's home button opens the drawer before its header's settings button is
        // clicked.
        shadowOf(this).clickMenuItem(android.R.id.home)
        findViewById<NavigationView>(R.id.drawer_menu).getHeaderView(0).findViewById<View>(R.id.settingsBtn).performClick()
        // The wait also requires the fragment's view, since listView and findPreference are used
        // right after.
        idleMainUntil { currentFragment is SettingsFragment && (currentFragment as SettingsFragment).view != null }
        return currentFragment as SettingsFragment
    }

    /** Taps the settings row of the entry with [key]. */
    private fun SettingsFragment.tap(key: String) {
        // The preference adapter maps the key to a row position; that row may be off-screen, hence
        // the scroll and idle before its view holder is looked up.
        val position = (listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        listView.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun aFontSizeChosenInTheSettingsAppliesWhenTheScreenRestarts() {
        val activity = host.launchAndAwaitRows().get()
        val fontSize = activity.openSettings().findPreference<ListPreference>(activity.getString(R.string.sharedpreferences_list_font_size))!!
        // Setting the value stores it; the app's reaction is to finish this activity and start a
        // new ArticleListActivity, as the next lines check.
        fontSize.value = "1.3"
        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleListActivity::class.java.name, restart.component?.className)
        // The restart intent is launched through the host; its activity's font scale must equal
        // the chosen 1.3.
        assertEquals(1.3f, host.launch(restart).get().resources.configuration.fontScale)
    }

    @Test
    fun theFeedbackEntryStartsTheMailChooserAndTheConsentEntryAsksAgainAndItsAnswerApplies() {
        // Both collectors start off, so the final wait can pass only if accepting consent switches
        // them on.
        Firebase.performance.isPerformanceCollectionEnabled = false
        JPTracking.setTrackingEnabled(false)
        val activity = host.launchAndAwaitRows().get()
        // A consent dialog appears at launch; the negative answer is the first decision, and it
        // must keep both collectors off.
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val firstAsked = ShadowAlertDialog.getLatestAlertDialog()
        firstAsked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val settings = activity.openSettings()

        settings.tap("feedback_email")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Action and data are compared as one pair so a failure reports both.
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        assertEquals(listOf(activity.getString(R.string.feedback_email_address)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(activity.getString(R.string.feedback_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // Only part of the body is checked: it must name the app's application id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App: ${BuildConfig.APPLICATION_ID}"))

        // The earlier decline still holds: neither collector has been switched on.
        assertFalse(Firebase.performance.isPerformanceCollectionEnabled || JPTracking.isEnabled)
        // A moment later, as a reader's next tap comes (the app throttles the consent dialog).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settings.tap("show_consent")
        // The wait needs a dialog object other than the declined one, so the first dialog still
        // being the latest does not count.
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog().let { it !== firstAsked && it.isShowing } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMainUntil { Firebase.performance.isPerformanceCollectionEnabled && JPTracking.isEnabled }
    }
}
