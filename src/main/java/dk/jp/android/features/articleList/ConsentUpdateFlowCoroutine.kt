/*
 * Reads four tracking consent flags from the activity's consent manager, applies them on the main
 * dispatcher to Firebase Performance, Firebase Analytics and JPTracking, and then resumes the
 * supplied continuation. There are three routes to the resume: no manager is available, the
 * settings were applied, or an error was logged on the IO dispatcher. Errors are logged through
 * the activity's crashlytics instance under the activity's tag name.
 */
package dk.jp.android.features.articleList

import app.ui.JPTracking
import app.ui.getTagName
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import dk.jp.common.JPLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ConsentUpdateFlowCoroutine(
    private val activity: ArticleListActivity,
    private val continuation: Continuation<Unit>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // The flags are read on the caller's context before the switch to Main. A null manager
            // goes to the elvis branch, which resumes at once and skips the launch.
            activity.getConsentManagementSafe()?.also { man ->
                val firebasePerformanceEnabled = man.isFirebasePerformanceEnabled()
                val firebaseAnalyticsEnabled = man.isFirebaseAnalyticsEnabled()
                val gemiusEnabled = man.isGemiusCookiesEnabled()
                val snowplowEnabled = man.isSendingTrackingInfoToSnowplowEnabled()
                // The resume comes after the try/catch, so a throw from any SDK setter still
                // releases the waiting caller.
                scope.launch(Dispatchers.Main) {
                    try {
                        Firebase.performance.apply {
                            isPerformanceCollectionEnabled = firebasePerformanceEnabled
                        }
                        Firebase.analytics.apply {
                            setAnalyticsCollectionEnabled(firebaseAnalyticsEnabled)
                        }
                        JPTracking.setCollectionEnabled(gemiusEnabled)
                        JPTracking.setTrackingEnabled(snowplowEnabled)
                    } catch (ex: Exception) {
                        // The log is sent to IO as a child of this Main coroutine, while the
                        // resume below goes ahead without waiting for it.
                        launch(Dispatchers.IO) {
                            JPLog.e(activity.crashlytics, activity.getTagName(), ex)
                        }
                    }
                    continuation.resume(Unit)
                }
            } ?: return continuation.resume(Unit)
        } catch (ex: Exception) {
            // A failure while reading the flags is logged first, and the continuation is resumed
            // inside the same IO job.
            scope.launch(Dispatchers.IO) {
                JPLog.e(activity.crashlytics, activity.getTagName(), ex)
                continuation.resume(Unit)
            }
        }
    }
}
