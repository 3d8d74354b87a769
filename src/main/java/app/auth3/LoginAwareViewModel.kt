/*
 * Base ViewModel that exposes the AuthManager's access-data flow and forwards auth events to it on
 * the main dispatcher. handleLoginLogout acts as a toggle. It reads isLoggedIn, then detaches the
 * listener when the user is logged in and attaches it otherwise. The listener is wrapped in a
 * WeakReference, so the manager does not keep it alive.
 */
package app.auth3

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.AuthManager
import app.auth.ManagerListener
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import java.lang.ref.WeakReference

abstract class LoginAwareViewModel(val authManager: AuthManager) : ViewModel() {

    fun getUserAccessFlow(): StateFlow<UserAccessData> = authManager.getAccessDataFlow()

    fun handleAuthorizationResponse(data: Intent?){
        viewModelScope.launch(Dispatchers.Main) { authManager.processAuthIntent(data) }
    }

    fun handleLoginLogout(listener: ManagerListener?) {
        // A null listener is ignored, and no coroutine is started.
        if (listener == null) return
        viewModelScope.launch(Dispatchers.Main) {
            // Logged-in users are logged out, everyone else is sent to login
            if (isLoggedIn()) {
                authManager.detachActivity(WeakReference(listener))
            } else {
                authManager.attachActivity(WeakReference(listener))
            }
        }
    }

    /**
     * Suspends until a child coroutine on the main dispatcher reads the flow's current value and
     * resumes the continuation with its isLoggedIn flag.
     */
    suspend fun isLoggedIn(): Boolean = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.Main) { continuation.resume(getUserAccessFlow().value.isLoggedIn) }
        }
    }
}
