package app.session

import androidx.core.content.ContextCompat
import app.auth.ManagerListener
import app.ui.showSnackbarMessage
import java.lang.ref.WeakReference

/**
 * Tells the user, through the attached activity, about the state of the login session.
 */
class SessionHolder {

    /**
     * Shows [message] on the activity's main thread; nothing is shown when no activity is attached.
     */
    fun showNoConnection(activityRef: WeakReference<ManagerListener>?, message: String) {
        // A null reference or a collected activity ends the call without showing anything.
        val listener = activityRef?.get() ?: return
        // Runs the snackbar on the main thread, whatever thread calls this.
        ContextCompat.getMainExecutor(listener.getContentView().context).execute {
            listener.showSnackbarMessage(message)
        }
    }
}
