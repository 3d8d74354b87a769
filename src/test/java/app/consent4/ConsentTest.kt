/*
 * Checks how the app's consent management reads the decisions stored in the Usercentrics SDK. It
 * covers whether the first launch asks in a dialog, and whether stored decisions switch Firebase
 * Performance and JPTracking on without asking. It also covers how single services and whole
 * categories count as accepted. Decisions are written straight into the SDK instance once it is
 * ready, and each consentManagement query runs off the main thread through awaitOffMain. Trackers
 * are switched off before launch, so their turning on can come only from the consent path.
 */
package app.consent4

import android.app.AlertDialog
import app.ui.JPTracking
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsCMPData
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import dk.jp.android.app.JpApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.AppHost
import testsupport.awaitOffMain
import testsupport.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val host = AppHost()
    /**
     * The application's own consent management, so its queries see the same SDK state the app
     * uses.
     */
    private val consentManagement = (host.app as JpApplication).consentManagement

    /** The user's stored decisions, as the consent service keeps them (none: the user was never asked). */
    private fun storeConsents(vararg accepted: Pair<String, Boolean>) {
        // Reading Usercentrics.instance fails until the SDK is ready, so the main looper is idled
        // until the read succeeds.
        idleMainUntil { runCatching { Usercentrics.instance }.isSuccess }
        Usercentrics.instance.setConsents(accepted.map { (id, status) -> UsercentricsServiceConsent(id, status) })
    }

    // The host clears the stored decisions as it closes.
    @After
    fun tearDown() = host.close()

    @Test
    fun theFirstStartAsksInTheConsentDialogAndAcceptingAllTurnsTheTrackersOnWithoutAskingAgain() {
        // Calling it with no pairs stores an empty list, leaving the user as never asked.
        storeConsents()
        Firebase.performance.isPerformanceCollectionEnabled = false
        JPTracking.setTrackingEnabled(false)
        host.launch()
        idleMainUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The positive button accepts all services.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        idleMainUntil { Firebase.performance.isPerformanceCollectionEnabled && JPTracking.isEnabled }
        host.launchAndAwaitRows()
        // The later launch must show no new alert dialog, so the latest one is still the same
        // instance.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun storedConsentsReachTheActivityWithoutAskingAgain() {
        storeConsents("2rhWushaj" to true)
        Firebase.performance.isPerformanceCollectionEnabled = false
        host.launch()
        idleMainUntil { Firebase.performance.isPerformanceCollectionEnabled }
        // No alert dialog at all may have been shown during this launch.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aServiceCountsAsAcceptedOnlyWithItsOwnConsentGiven() {
        // With one stored consent given and one refused, only isFirebaseAnalyticsEnabled is
        // expected to be true.
        storeConsents("uNl9XGnZC" to true, "rycTeqVoOiZm" to false)
        assertEquals(true, awaitOffMain { consentManagement.isFirebaseAnalyticsEnabled() })
        assertEquals(false, awaitOffMain { consentManagement.isGemiusCookiesEnabled() })
        assertEquals(false, awaitOffMain { consentManagement.isSendingTrackingInfoToSnowplowEnabled() })
    }

    @Test
    fun aCategoryCountsAsAcceptedOnlyWhenEachOfItsServicesIsAndNeverWhenItHasNone() {
        val services = listOf(UsercentricsService("ads1", "marketing"), UsercentricsService("ads2", "marketing"), UsercentricsService("x", "essential"))
        storeConsents("ads1" to true, "ads2" to true)
        // The configured CMP data is saved here and put back at the end, because the test swaps in
        // its own service list.
        val configured = Usercentrics.instance.getCMPData()
        Usercentrics.instance.setCMPData(UsercentricsCMPData(services, emptyList()))
        // With ads1 and ads2 both accepted, the check passes; refusing ads2 alone makes it fail.
        assertEquals(true, awaitOffMain { consentManagement.isExternalWebContentEnabled() })
        storeConsents("ads1" to true, "ads2" to false)
        assertEquals(false, awaitOffMain { consentManagement.isExternalWebContentEnabled() })
        storeConsents("ads1" to true, "ads2" to true)
        // With an empty service list there is nothing in any category, and the check fails even
        // though consents are still stored.
        Usercentrics.instance.setCMPData(UsercentricsCMPData(emptyList(), emptyList()))
        assertEquals(false, awaitOffMain { consentManagement.isExternalWebContentEnabled() })
        Usercentrics.instance.setCMPData(configured)
    }
}
