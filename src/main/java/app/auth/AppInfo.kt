package app.auth

/**
 * The app's platform, version name and build number, as sent to the backend.
 */
data class AppInfo(val os: String, val version: String, val buildNumber: String)
