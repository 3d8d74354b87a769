/*
 * Checks the app's start-up identity. The device id must equal the one stored under
 * APPLICATION_ID_KEY in the "application" preferences. The singleton and the networking config
 * must point at this app, and a second instance on the same storage must read back the same id. It
 * also checks that the consent-dependent id falls back to a fixed value.
 */
package dk.jp.android.app

import android.content.Context
import android.content.ContextWrapper
import app.networking.Networking
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.awaitOffMain

@RunWith(RobolectricTestRunner::class)
class JpApplicationTest {

    @Test
    fun startPersistsTheApplicationIdAndKeepsItAcrossARestart() {
        val app = RuntimeEnvironment.getApplication() as JpApplication
        val id = app.getSharedPreferences("application", Context.MODE_PRIVATE).getString("APPLICATION_ID_KEY", null)
        assertEquals(id, app.deviceInformation.deviceId)
        assertSame(app, JpApplication.getInstanceOrCreate())
        assertSame(app.applicationContext, Networking.config.context)

        // A second start of the app on the same storage reads the same id back.
        val restarted = JpApplication()
        // attachBaseContext is protected, so reflection gives the new instance the first app's
        // base context and, with it, the same preferences file.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(restarted, app.baseContext)
        restarted.onCreate()
        assertEquals(id, restarted.deviceInformation.deviceId)
    }

    @Test
    fun trackingIdIsTheFixedOneWithoutSnowplowConsent() {
        val app = RuntimeEnvironment.getApplication() as JpApplication
        // Only the flow's first value is taken, and a fresh test run has no consent stored.
        val trackingId = awaitOffMain { app.getConsentDependentApplicationID().first() }
        assertEquals("99999999-9999-9999-9999-999999999999", trackingId)
        assertNotEquals(app.deviceInformation.deviceId, trackingId)
    }
}
