/*
 * Defines the sign-in manager contract: a StateFlow of current access data, a nullable
 * access-management request body, handling of the redirect intent, attaching and detaching
 * activity listeners held by weak reference, and refreshing access rights.
 */
package app.auth

import android.content.Intent
import app.session.AccessManagementRequestBody
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.StateFlow

interface AuthManager {
	fun getAccessDataFlow(): StateFlow<UserAccessData>
	suspend fun getAccessManagementRequestBody(): AccessManagementRequestBody?
	suspend fun processAuthIntent(data: Intent?)
	suspend fun attachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>)
	suspend fun detachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>)
	suspend fun refreshAccessRights()
	fun describeState(): String
}
