package di

import android.app.Application
import android.os.Build
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.BuildConfig

/**
 * The app and device details put into the feedback e-mail, so support can see what the user runs.
 */
fun getSupportInfo(application: Application): String {
    // Null unless the application is a JpApplication; then manufacturer and model name the device
    // and the id stays empty.
    val device = (application as? JpApplication)?.deviceInformation
    return "\n\n" +
        "App: ${BuildConfig.APPLICATION_ID} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n" +
        "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
        "Device: ${device?.deviceName ?: Build.MANUFACTURER + " " + Build.MODEL}\n" +
        "Id: ${device?.deviceId ?: ""}\n"
}
