package app.auth

import accessmanagement.AccessManagementRequestBody
import android.content.Intent
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import ol.s_2

interface AuthManager {
	/**
	 * Flow of the user's access data.
	 */
	fun getAccessDataFlow(): s_2<UserAccessData>
	suspend fun getAccessManagementRequestBody(): AccessManagementRequestBody
	suspend fun handleAuthIntent(intent: Intent)
	/**
	 * Listeners are weak references so the manager does not keep a finished activity alive.
	 */
	suspend fun attachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>)
	suspend fun detachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>)
	/**
	 * Reloads the user's access rights.
	 */
	suspend fun refreshAccessRights()
	fun describeState(): String
}
