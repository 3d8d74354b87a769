/*
 * Keeps the subscription matrix URL, using a URL from Firebase Remote Config in place of a default
 * taken from string resources. updateSubscriptionMatrixUrl fetches and activates the config on the
 * IO dispatcher. If the value is non-blank and parses as an HTTP URL, it stores it in a
 * companion-level StateFlow that all instances share. getSubscriptionMatrixUrl reads that flow and
 * falls back to the resource URL.
 */
package app.config

import app.ui.nullIfBlank

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get

import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

import kotlinx.coroutines.flow.MutableStateFlow

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

private val TAG = SubscriptionMatrix::class.java.simpleName

class SubscriptionMatrix(val remoteConfig: FirebaseRemoteConfig) {

    companion object {
        private const val SUBSCRIPTION_MATRIX_URL_KEY = "subscription_matrix_url_string_android"

        private val subscriptionMatrixFlow = MutableStateFlow<HttpUrl?>(null)

        fun getDefaultSubscriptionMatrix(): HttpUrl {
            val url = JpApplication.getInstanceOrCreate().getString(R.string.bottom_sheet_dialog_fragment_no_access_call_to_action_url)
            // toHttpUrl throws IllegalArgumentException if the resource string is not a valid http
            // or https URL.
            return url.toHttpUrl()
        }

        fun getSubscriptionMatrixUrl(): String? {
            // Until an update stores a URL, this returns the resource default, so the result is
            // non-null here despite the nullable return type.
            val url = subscriptionMatrixFlow.value ?: getDefaultSubscriptionMatrix()
            return url.toString()
        }
    }

    suspend fun updateSubscriptionMatrixUrl() = coroutineScope {
        suspendCoroutine<Unit> { cont ->
            launch(Dispatchers.IO) {
                try {
                    remoteConfig.fetchAndActivate().await();

                    val subscriptionMatrixStr = remoteConfig[SUBSCRIPTION_MATRIX_URL_KEY].asString().nullIfBlank()
                    if (subscriptionMatrixStr != null) {
                        try {
                            val subscriptionMatrix = subscriptionMatrixStr.toHttpUrlOrNull()
                            // A string that does not parse yields null and is skipped, so any
                            // earlier stored URL stays in place.
                            if (subscriptionMatrix != null) {
                                subscriptionMatrixFlow.emit(subscriptionMatrix)
                            }
                        } catch (ex: Exception) {
                            JPLog.logException(Firebase.crashlytics, TAG, ex)
                        }
                    }
                } catch (ex: Exception) {
                    JPLog.warning(TAG, "Failed to fetch subscriptionMatrixUrl: $ex");
                }
                // Reached after both success and a logged failure, so the suspended caller always
                // continues.
                cont.resume(Unit)
            }
        }
    }
}
