/*
 * Keeps whether the device has a network as a boolean state flow. startMonitoring registers one
 * shared callback, whose onAvailable and onLost events set the flow, and stopMonitoring
 * unregisters it. If registration throws, the error is logged and the flow is set to true. Readers
 * suspend in isConnected or collect the read-only flow.
 */
package app.dns

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@SuppressLint("MissingPermission")
object NetworkConnectivityMonitor {

    /**
     * Starts false, so readers see disconnected until the first onAvailable or the failure
     * fallback.
     */
    private val connectedState = MutableStateFlow(false)
    private val registerAllowed = AtomicBoolean(true)

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Callbacks run on a system thread; setting the value directly never blocks it
            // and keeps updates in arrival order.
            connectedState.value = true
        }
        override fun onLost(network: Network) {
            connectedState.value = false
        }
    }

    fun startMonitoring(applicationContext: Context) {
        // Only the first call after startup or after a successful stop gets past this check. The
        // flag stays cleared whether or not registration then succeeds.
        if (registerAllowed.compareAndSet(true, false)) {
            try {
                val connectivityManager = getConnectivityManager(applicationContext)
                // registerDefaultNetworkCallback exists only from API 24 (N), so older versions
                // register a request built with default settings instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    connectivityManager.registerNetworkCallback(
                        NetworkRequest
                            .Builder()
                            .build(),
                        networkCallback
                    )
                else
                    connectivityManager.registerDefaultNetworkCallback(
                        networkCallback
                    )
            } catch (e: Exception) {
                JPLog.logException(
                    Firebase.crashlytics,
                    tag = "NetworkConnectivityMonitor",
                    exception = e
                )
                // Monitoring is unavailable, so treat the device as connected
                CoroutineScope(EmptyCoroutineContext)
                    .launch(Dispatchers.Default) {
                        connectedState.emit(true)
                    }
            }
        }
    }

    fun stopMonitoring(applicationContext: Context) {
        try {
            getConnectivityManager(applicationContext).unregisterNetworkCallback(networkCallback)
            // Registration is re-enabled only when unregistering succeeded.
            registerAllowed.set(true)
        } catch (e: Exception) {
            JPLog.logException(
                Firebase.crashlytics,
                tag = "NetworkConnectivityMonitor",
                exception = e
            )
        }
    }

    fun getConnectivityManager(applicationContext: Context) =
        applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Reads the current state on the main dispatcher
    suspend fun isConnected() = coroutineScope {
        // Suspends until a child coroutine on the main dispatcher resumes it with the value read
        // there.
        suspendCoroutine<Boolean> {
            launch(Dispatchers.Main) {
                it.resumeWith(Result.success(connectedState.value))
            }
        }
    }

    /**
     * The upcast exposes the flow for observing rather than setting.
     */
    fun getConnectedFlow() =
        connectedState as StateFlow<Boolean>
}
