package callbacks

/**
 * The in-app update role of the launcher activity: told when a flexible update has been
 * downloaded, so it can offer the restart that installs it.
 */
interface AppUpdateListener {
    /**
     * Called after the download ends; nothing is installed until the restart.
     */
    fun notifyUserAboutUpdate()
}
