package testsupport

import android.content.Context
import android.net.ConnectivityManager
import app.dns.NetworkConnectivityMonitor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the host's part for the app's connectivity monitor: (re)registers it on this test's
 * application, as the launcher activity does, and reports the default network as available or lost.
 */
fun setNetworkConnected(connected: Boolean) {
    val app = RuntimeEnvironment.getApplication()
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Stop then start registers the monitor on this test's application.
    NetworkConnectivityMonitor.stopMonitoring(app)
    NetworkConnectivityMonitor.startMonitoring(app)
    shadowOf(connectivity).networkCallbacks.forEach {
        // activeNetwork!! fails if no active network is reported.
        if (connected) it.onAvailable(connectivity.activeNetwork!!) else it.onLost(connectivity.activeNetwork!!)
    }
    // Waits for the flow, so callers see the new state on return.
    idleMainUntil { NetworkConnectivityMonitor.getConnectedFlow().value == connected }
}
