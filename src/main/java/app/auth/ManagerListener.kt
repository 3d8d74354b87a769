/*
 * Lists what a hosting activity must supply for sign-in: launching a Custom Tabs intent for a URI,
 * its lifecycle scope, a result launcher and a navigation-failure callback.
 */
package app.auth

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.browser.customtabs.CustomTabsIntent
import app.dns.CoordinatorHost
import kotlinx.coroutines.CoroutineScope

interface ManagerListener: CoordinatorHost {
	fun CustomTabsIntent.resolveAndLaunch(uri: Uri)
	fun getLifecycleScopeForActivity(): CoroutineScope
	fun getActivityResultLauncher(): ActivityResultLauncher<Intent>
	fun onNavigationFailed()
}
