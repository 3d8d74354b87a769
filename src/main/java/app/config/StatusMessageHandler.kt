/*
 * Fetches and activates Firebase Remote Config, reads the status message text, and publishes it on
 * a StateFlow held in the companion object, so every instance shares it. A blank value is
 * published as null. Callers collect statusMessageFlow, while updateStatusMessageText suspends
 * until the IO work ends, whether it succeeded or only logged a failure.
 */
package app.config

import app.ui.nullIfBlank

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

import dk.jp.common.JPLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private val TAG = StatusMessageHandler::class.java.simpleName

class StatusMessageHandler(val remoteConfig: FirebaseRemoteConfig) {

    companion object {
        private const val STATUS_MESSAGE_KEY = "info_message"

        /**
         * Starts at null, so collectors see no message until a fetch succeeds.
         */
        private val mutableStatusMessageFlow = MutableStateFlow<String?>(null)

        val statusMessageFlow: StateFlow<String?>
            get() = mutableStatusMessageFlow
    }

    suspend fun updateStatusMessageText() = coroutineScope {
        suspendCoroutine<Unit> { cont ->
            launch(Dispatchers.IO) {
                try {
                    remoteConfig.fetchAndActivate().await()

                    val statusMessage: String? =
                        remoteConfig[STATUS_MESSAGE_KEY].asString().nullIfBlank()
                    mutableStatusMessageFlow.emit(statusMessage)
                } catch (ex: Exception) {
                    JPLog.warning(TAG, "Failed to fetch statusMessage: $ex")
                }
                // Reached after both success and a logged failure, so the suspended caller always
                // continues.
                cont.resume(Unit)
            }
        }
    }
}
