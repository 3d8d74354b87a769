/*
 * Hooks the data repository into activity lifecycle events. A resuming activity is handed to the
 * repository, and a pausing one clears the repository cache; the other callbacks do nothing.
 */
package app.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.network.bff.BFFRepositoryContract
import java.lang.ref.WeakReference

class ActivityLifecycleTracker(private val dataRepository: BFFRepositoryContract) :
    Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) {
        dataRepository.clearCache()
    }

    override fun onActivityResumed(activity: Activity) {
        // The activity is wrapped weakly so the repository cannot keep a finished activity from
        // being collected.
        dataRepository.attachActivity(WeakReference(activity))
    }

    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
