/*
 * Writes Firebase Remote Config values with putValues before launching the app, then checks what
 * each value changes on screen. The values cover a one-time news dialog, the header status
 * message, the immediate update flow and the address that the no-access call to action opens.
 * Dialogs, headers and started activities all appear asynchronously after launch, so checks poll
 * the main looper through idleMainUntil. tearDown blanks every key these tests set, so later tests
 * start from empty values.
 */
package app.config

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.AppHost
import testsupport.idleMainUntil
import testsupport.setNetworkConnected

@RunWith(RobolectricTestRunner::class)
class RemoteConfigPartsTest {
    private val host = AppHost()
    private val remoteConfig = Firebase.remoteConfig

    @After
    fun tearDown() {
        // The keys are reset to empty strings rather than removed; the status-message test shows
        // that a blank value hides its header.
        remoteConfig.putValues(mapOf("one_time_message_app_news" to "", "subscription_matrix_url_string_android" to "", "info_message" to "", "update_info" to ""))
        host.close()
    }

    @Test
    fun aOneTimeDialogIsShownAtTheStartOnceAndNotAtTheNextStart() {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        val now = System.currentTimeMillis()
        // The message window runs from one day (86,400,000 ms) before now to one day after,
        // formatted to the minute, so the message is active at launch whatever the clock reads.
        remoteConfig.putValues(mapOf("one_time_message_app_news" to """{"uuid":"news-2024","title":"New in the app",
            "start":"${format.format(Date(now - 86_400_000))}","end":"${format.format(Date(now + 86_400_000))}","body":"Read it.","priority":1}"""))

        // Matches dialogs by their alert title and is re-run on each poll, because ShadowDialog
        // keeps every dialog shown in the test, including dismissed ones.
        val newsDialogs = { ShadowDialog.getShownDialogs().filter { it.findViewById<TextView?>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "New in the app" } }
        host.launch()
        idleMainUntil { newsDialogs().any { it.isShowing } }
        val dialog: Dialog = newsDialogs().single()
        // button1 is the dialog's positive button.
        dialog.findViewById<View>(android.R.id.button1).performClick()
        idleMainUntil { !dialog.isShowing }

        host.launchAndAwaitRows()
        // The second launch must add no dialog with this title, so the list still holds only the
        // first, dismissed one.
        assertEquals(listOf(dialog), newsDialogs())
    }

    @Test
    fun theStatusMessageShowsInTheHeaderAndABlankOneHidesIt() {
        remoteConfig.putValues(mapOf("info_message" to "The printed paper is delayed today."))
        val controller = host.launchAndAwaitRows()
        val header = controller.get().getHeader()!!
        idleMainUntil { header.titleView.isShown && header.titleView.text == "The printed paper is delayed today." && header.titleDivider.isShown }
        // A launcher rebuilt after a rotation shows it as well.
        val rotatedHeader = controller.recreate().get().getHeader()!!
        idleMainUntil { rotatedHeader.titleView.isShown && rotatedHeader.titleView.text == "The printed paper is delayed today." }

        // A single space counts as blank, so both the title and the divider must be hidden.
        remoteConfig.putValues(mapOf("info_message" to " "))
        val nextHeader = host.launchAndAwaitRows().get().getHeader()!!
        idleMainUntil { !nextHeader.titleView.isShown && !nextHeader.titleDivider.isShown }
    }

    @Test
    fun anImmediateUpdateInfoStartsTheImmediateUpdateFlowWhenTheStoreOffersAnUpdate() {
        remoteConfig.putValues(mapOf("update_info" to "immediate"))
        // The update flow needs both the config value and a store offer of the immediate type.
        host.appUpdates.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        host.launchAndAwaitRows()
        idleMainUntil { host.appUpdates.isImmediateFlowVisible }
    }

    /** Taps the reading-list screen's no-access call to action and gives the address it opens. */
    private fun ArticleListActivity.subscriptionPageOpened(): String {
        findViewById<View>(R.id.navigation_bottom_reading_list).performClick()
        idleMainUntil { findViewById<View?>(R.id.constraint_no_access)?.isShown == true }
        findViewById<View>(R.id.constraint_no_access).findViewById<View>(R.id.button_call_to_action).performClick()
        var opened: Intent? = null
        // getNextStartedActivity removes each intent as it is read, so the last one seen is kept
        // until an ACTION_VIEW intent turns up.
        idleMainUntil { shadowOf(this).nextStartedActivity?.also { opened = it }?.action == Intent.ACTION_VIEW }
        // The intent's data string is the address the browser would open.
        return opened!!.dataString!!
    }

    @Test
    fun theNoAccessCallToActionOpensTheSubscriptionPageFromRemoteConfigElseTheBundledOne() {
        // An invalid address must be ignored in favour of the bundled string resource.
        remoteConfig.putValues(mapOf("subscription_matrix_url_string_android" to "not an address"))
        val activity = host.launchAndAwaitRows().get()
        // The network is set to connected after launch and before the call to action is tapped.
        setNetworkConnected(true)
        assertEquals(activity.getString(R.string.bottom_sheet_dialog_fragment_no_access_call_to_action_url), activity.subscriptionPageOpened())

        remoteConfig.putValues(mapOf("subscription_matrix_url_string_android" to "https://shop.mediawatch.example/plans"))
        val next = host.launchAndAwaitRows().get()
        assertEquals("https://shop.mediawatch.example/plans", next.subscriptionPageOpened())
    }
}
