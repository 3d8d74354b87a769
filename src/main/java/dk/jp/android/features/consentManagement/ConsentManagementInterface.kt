package dk.jp.android.features.consentManagement

import android.app.Application
import android.content.Context

/**
 * The app's consent management (CMP): shows the consent dialog, answers which consents are given,
 * and tells its listeners when the consents change.
 */
interface ConsentManagementInterface {
    /**
     * A listener is removed with the same instance that was added.
     */
    fun listenToConsentsHaveBeenUpdated(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface)
    fun stopListeningToConsentsHaveBeenUpdated(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface)
    /**
     * These callbacks are meant to be registered with the Application.
     */
    fun getConsentManagementActivityLifecycleCallbacks(): Application.ActivityLifecycleCallbacks
    suspend fun showCMP(context: Context)
    /**
     * The consent string may be null.
     */
    suspend fun getGDPRConsentString(): String?
    suspend fun isExternalWebContentEnabled(): Boolean
    suspend fun isFirebaseAnalyticsEnabled(): Boolean
    suspend fun isFirebasePerformanceEnabled(): Boolean
    suspend fun isGemiusCookiesEnabled(): Boolean
    suspend fun isSendingTrackingInfoToSnowplowEnabled(): Boolean
}
