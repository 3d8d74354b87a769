/*
 * Wraps an optional consent manager and decides on every call, from the mode returned by
 * ConsentState.current(), whether to forward to it or answer itself. In REAL_STATE each call goes
 * to the delegate. In any other mode listener calls, the consent dialog and the lifecycle
 * callbacks do nothing. Each boolean query then returns true only in the one mode named for it.
 * The mode is read again on each call, so switching it takes effect straight away without
 * rebuilding this object.
 */
package mock

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface

import mock.ConsentState as ConsentMode
import mock.ConsentState

/**
 * With a null delegate, REAL_STATE behaves like a mocked mode: actions do nothing, boolean queries
 * return false and the consent string falls back to its mocked text.
 */
class BFFService(private val delegate: ConsentManagementInterface? = null): ConsentManagementInterface {
    override fun listenToConsentsHaveBeenUpdated(
        consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface
    ) {
        // A listener is registered only while REAL_STATE holds. The stop call below also forwards
        // only in that mode, so removing it from the delegate needs REAL_STATE at both calls.
        when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.listenToConsentsHaveBeenUpdated(
                consentsHaveBeenUpdatedInterface
            )
            else -> { }
        }
    }

    /**
     * Outside REAL_STATE this returns at once without suspending or showing anything.
     */
    override suspend fun showCMP(context: Context) {
        when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.showCMP(context)
            else -> { }
        }
    }

    override fun stopListeningToConsentsHaveBeenUpdated(
        consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface
    ) {
        when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.stopListeningToConsentsHaveBeenUpdated(
                consentsHaveBeenUpdatedInterface
            )
            else -> { }
        }
    }

    /**
     * A new callback object is built on each call. Each event asks the delegate for its callbacks
     * when the event fires, so a mode change after registration still decides whether events reach
     * the delegate.
     */
    override fun getConsentManagementActivityLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivityCreated(activity, savedInstanceState)
                    else -> { }
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivityDestroyed(activity)
                    else -> { }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivityPaused(activity)
                    else -> { }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivityResumed(activity)
                    else -> { }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivitySaveInstanceState(activity, outState)
                    else -> { }
                }
            }

            override fun onActivityStarted(activity: Activity) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivityStarted(activity)
                    else -> { }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                when (ConsentState.current()) {
                    ConsentMode.REAL_STATE -> delegate?.getConsentManagementActivityLifecycleCallbacks()
                        ?.onActivityStopped(activity)
                    else -> { }
                }
            }
        }
    }

    /**
     * The Elvis fallback also covers REAL_STATE when the delegate is null or returns null, so this
     * never returns null. For example, mode GEMIUS yields "Mocked consent state == GEMIUS".
     */
    override suspend fun getGDPRConsentString(): String? {
        return when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.getGDPRConsentString()
            else -> null
        } ?: "Mocked consent state == ${ConsentState.current().name}"
    }

    /**
     * In REAL_STATE a null delegate gives false. EXTERNAL_WEB_CONTENT forces true and every other
     * mode gives false, so each mocked mode enables at most one of these five queries.
     */
    override suspend fun isExternalWebContentEnabled(): Boolean {
        return when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.isExternalWebContentEnabled() ?: false
            ConsentMode.EXTERNAL_WEB_CONTENT -> true
            else -> false
        }
    }

    /**
     * FIREBASE_ANALYTICS is the only mocked mode answering true, so under FIREBASE_PERFORMANCE
     * this still returns false.
     */
    override suspend fun isFirebaseAnalyticsEnabled(): Boolean {
        return when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.isFirebaseAnalyticsEnabled() ?: false
            ConsentMode.FIREBASE_ANALYTICS -> true
            else -> false
        }
    }

    /**
     * Only FIREBASE_PERFORMANCE forces true here. REAL_STATE defers to the delegate, or gives
     * false when it is null.
     */
    override suspend fun isFirebasePerformanceEnabled(): Boolean {
        return when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.isFirebasePerformanceEnabled() ?: false
            ConsentMode.FIREBASE_PERFORMANCE -> true
            else -> false
        }
    }

    /**
     * Only GEMIUS forces true, and the other mocked modes report Gemius cookies as disabled.
     */
    override suspend fun isGemiusCookiesEnabled(): Boolean {
        return when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.isGemiusCookiesEnabled() ?: false
            ConsentMode.GEMIUS -> true
            else -> false
        }
    }

    /**
     * Only SNOWPLOW forces true, and REAL_STATE with a null delegate yields false.
     */
    override suspend fun isSendingTrackingInfoToSnowplowEnabled(): Boolean {
        return when (ConsentState.current()) {
            ConsentMode.REAL_STATE -> delegate?.isSendingTrackingInfoToSnowplowEnabled() ?: false
            ConsentMode.SNOWPLOW -> true
            else -> false
        }
    }
}
