/*
 * Reacts to Play in-app update progress for ArticleListActivity. When the update has downloaded,
 * it asks the activity to notify the user. When it is installed, it clears the activity's update
 * flag and unregisters itself, and all other statuses are ignored.
 */
package dk.jp.android.features.articleList

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

class InstallStateListener(private val activity: ArticleListActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        // track download and action updates from a callback
        when (state.installStatus()) {
            InstallStatus.INSTALLED -> {
                activity.updateVisible.set(false)
                activity.appUpdateManager.unregisterListener(this)
            }
            InstallStatus.DOWNLOADED -> {
                activity.notifyUserAboutUpdate()
            }
        }
    }
}
