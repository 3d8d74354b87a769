package app.consent4

import android.app.Activity
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.UsercentricsError
import dk.jp.android.features.articleList.ArticleListActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Only an ArticleListActivity is asked to show the dialog when consent must be collected. Any other
 * activity gets no dialog and no observer update on that path.
 */
fun CoroutineScope.ActivityConsentSuspend(activity: Activity, consentManagement: UsercentricsConsentManagement) {
    Usercentrics.isReady(
        { status: UsercentricsReadyStatus ->
            if (status.shouldCollectConsent) {
                (activity as? ArticleListActivity)?.maybeShowConsentDialog()
            } else {
                // Observers are notified on the main thread. The work is launched in the receiver
                // scope, so cancelling that scope drops it.
                launch(Dispatchers.Main) {
                    consentManagement.informObserversForConsentsHaveBeenUpdated()
                }
            }
        },
        { error: UsercentricsError ->
            launch(Dispatchers.Default) {
                // The error is reported off the main thread, also within the receiver scope.
                consentManagement.reportError(error)
            }
        }
    )
}
