/*
 * Fetches and activates Remote Config on the IO dispatcher, reads one string parameter and pushes
 * it into a state flow held in the companion object, so all instances and collectors share one
 * value. fetchUpdateInfo returns only once the background job resumes its continuation. Caught
 * exceptions are logged and leave the flow unchanged.
 */
package app.config

import app.ui.nullIfBlank
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// Reads the update_info parameter from Firebase Remote Config and publishes it through updateInfoFlow
class InAppUpdateManager(
    val remoteConfig: FirebaseRemoteConfig
) {

    suspend fun fetchUpdateInfo() {
        coroutineScope {
            // Suspends until the background fetch has finished, whether it succeeded or not
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    try {
                        remoteConfig.fetchAndActivate().await()

                        val newInfo: String? = remoteConfig[UPDATE_INFO_KEY].asString().nullIfBlank()
                        // Emits only on change; a StateFlow would skip an equal value anyway.
                        if (newInfo != mutableUpdateInfoFlow.value) {
                            mutableUpdateInfoFlow.emit(newInfo)
                        }

                    } catch (e: Exception) {
                        JPLog.f(InAppUpdateLogTag.tag, "Failed to fetch update information: $e")
                    }
                    // Runs after success or any caught Exception, so such failures never leave the
                    // caller suspended.
                    continuation.resume(Unit)
                }
            }
        }
    }

    companion object {
        private const val UPDATE_INFO_KEY = "update_info"

        /**
         * Holds null until a fetch stores a value.
         */
        private val mutableUpdateInfoFlow: MutableStateFlow<String?> = MutableStateFlow(null)

        val updateInfoFlow: StateFlow<String?>
            get() = mutableUpdateInfoFlow
    }
}
