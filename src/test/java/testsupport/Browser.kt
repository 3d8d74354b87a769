package testsupport

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host's browser: a package with a full browser activity (http and https), as AppAuth looks for one. */
fun installBrowser(app: Application) {
    val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
    val packageManager = shadowOf(app.packageManager)
    @Suppress("DEPRECATION")
    packageManager.installPackage(PackageInfo().apply {
        packageName = browser.packageName
        versionName = "1.0"
        // AppAuth describes a browser by its package signatures, so the package needs at least
        // one.
        signatures = arrayOf(Signature("00"))
    })
    packageManager.addActivityIfNotPresent(browser)
    // AppAuth takes a full browser only if one filter has VIEW, BROWSABLE and both http and https.
    packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("http")
        addDataScheme("https")
    })
}

/** The system's chooser: Android's own activity (in the "android" package) answers ACTION_CHOOSER. */
fun installSystemChooser(app: Application) {
    val chooser = ComponentName("android", "com.android.internal.app.ChooserActivity")
    val packageManager = shadowOf(app.packageManager)
    packageManager.addActivityIfNotPresent(chooser)
    packageManager.addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
}

/**
 * Plays the host's part of the authorization that [activity] started for a result: Android runs
 * AppAuth's authorization activity, which opens the browser; the browser follows the authorization
 * address at the sign-in service and opens the redirect it answers with (AppAuth's redirect
 * receiver hands it back), or, with [cancel], is closed without one. The authorization activity's
 * result goes back to [activity].
 */
fun authorizeInBrowser(activity: Activity, cancel: Boolean = false) {
    // The app starts the authorization activity asynchronously.
    idleMainUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val started = shadowOf(activity).nextStartedActivityForResult
    val authorization = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, started.intent).setup()
    // Setup runs the authorization activity up to resumed, which starts the browser page.
    val page = shadowOf(authorization.get()).nextStartedActivity
    // The host also lists the page among the activities started for a result: it is taken off there too.
    shadowOf(authorization.get()).nextStartedActivityForResult
    // Paused as when the browser comes to the front; the later resume ends it, with the redirect
    // from newIntent as success and without one as cancelled.
    authorization.pause()
    if (!cancel) {
        val connection = URL(page.dataString).openConnection() as HttpURLConnection
        // The redirect is read from Location, not followed, as the browser would hand it to the
        // app.
        connection.instanceFollowRedirects = false
        val redirect = Uri.parse(connection.getHeaderField("Location"))
        connection.disconnect()
        // The receiver forwards the redirect by starting the authorization activity; that started
        // intent is what newIntent delivers.
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, redirect)).create()
        authorization.newIntent(shadowOf(receiver.get()).nextStartedActivity)
    }
    authorization.resume()
    val result = shadowOf(authorization.get())
    // The result is matched to the app's request by the original intent.
    shadowOf(activity).receiveResult(started.intent, result.resultCode, result.resultIntent)
}
