package app.auth

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import app.dns.CoordinatorHost
import kotlinx.coroutines.CoroutineScope

/**
 * Callbacks the auth manager needs from the current activity.
 */
interface ManagerListener: CoordinatorHost {
	fun onResult(result: p.d_2, uri: Uri)
	fun getScope(): CoroutineScope
	/**
	 * Launcher used to start the auth intent.
	 */
	fun getLauncher(): ActivityResultLauncher<Intent>
	fun reset()
}
