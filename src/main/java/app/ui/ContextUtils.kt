package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import app.dns.NetworkConnectivityMonitor
import androidx.core.content.res.ConfigurationHelper
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import androidx.browser.customtabs.CustomTabsIntent

/**
 * A function that returns the [ArticleListActivity] instance by traversing up the context hierarchy.
 */
@Deprecated("don't use context utils")
fun Context.findArticleListActivity() : ArticleListActivity? {
    return when (this) {
        is ArticleListActivity -> {
            this
        }
        is ContextWrapper -> {
            baseContext.findArticleListActivity()
        }
        else -> null
    }
}

/**
 * Returns the closest font scale to the SYSTEM_FONT_SIZE provided.
 */
@Deprecated("don't use context utils")
fun List<Float>.closestFontScale(systemFontScale: Float): Float {
    // Returns the list value nearest systemFontScale, e.g. [0.85, 1.0, 1.15] with 1.1 gives 1.15;
    // an empty list returns systemFontScale unchanged.
    return minByOrNull { value -> abs(value - systemFontScale) } ?: systemFontScale
}

/**
 * Opens a URL in a Chrome Custom Tab, or falls back to an external Intent.
 * If network is unavailable, shows a Snackbar message.
 *
 * @param url The URL to open
 */
@Deprecated("don't use context utils")
fun Context.openUrl(url: String?) {
    // Reads only the current connectivity value; a later change does not retry the open.
    val isConnected = NetworkConnectivityMonitor.getConnectedFlow().value
    if (isConnected) {
         // A null or unparsable url, or a context with no ArticleListActivity above it, silently
         // does nothing.
         val customUrl = url?.parseUri() ?: return
         val activity = this.findArticleListActivity() ?: return


        // Try Chrome Custom Tab first
        try {
            // Launching from the activity keeps the Custom Tab in its task; without a handler this
            // throws ActivityNotFoundException and falls back to a plain ACTION_VIEW intent.
            CustomTabsIntent.Builder().build().launchUrl(activity, customUrl)
        } catch (_: ActivityNotFoundException) {
            // Fallback: try external browser
            val intent = Intent(Intent.ACTION_VIEW, customUrl)
            try {
                activity.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
                // The snackbar is shown only when the intent has a scheme; otherwise the failure
                // is dropped silently.
                intent.scheme?.let { scheme ->
                    val message = activity.getString(R.string.activity_not_found, scheme)
                    activity.showSnackbarMessage(message)
                }
            } catch (e: Exception) {
                JPLog.logException(Firebase.crashlytics, activity.TAG, e)
            }
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, activity.TAG, e)
        }
    } else {
        val activity = this.findArticleListActivity() ?: return
        activity.showSnackbarResource(R.string.loading_no_internet)
    }
}

/**
 * Applies the font scale and the Danish locale to the context's configuration.
 *
 * @return the configured context, or this context if it was not replaced
 */
@Deprecated("don't use context utils")
fun Context.applyLocaleContext(): Context {
    // The configuration is changed in place before the context is created, so both steps below see
    // the font scale and locale.
    val config = resources.configuration
    applyFontScale(config, this)
    applyDanishLocale(config)
    return try {
        // From API 24 a new context carries the configuration; below that the existing and system
        // resources are updated in place and this context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationContext(config)
        } else {
            val metrics = resources.displayMetrics
            @Suppress("DEPRECATION") // Resources.updateConfiguration was deprecated in API level 25
            resources.updateConfiguration(config, metrics)
            @Suppress("DEPRECATION") // Resources.updateConfiguration was deprecated in API level 25
            Resources.getSystem()?.updateConfiguration(config, metrics)
            this
        }
    } catch (e: Exception) {
        JPLog.logException(Firebase.crashlytics, "scaleAndSetLanguageContext", e)
        this
    }
}

/**
 * Overwrites sharedpreferences to set font size when it's -1
 * sets Font scale in [config] object based on system setting, then overrides with setting in user's sharedpreferences
 */
@Deprecated("don't use context utils")
fun applyFontScale(config: Configuration, context: Context) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val baseFontScaleKey = context.resources.getString(R.string.sharedpreferences_list_font_size)

    var fontScale = context.resources.configuration.fontScale

    //Get preference from settings
    val currentPrefSize = (prefs.getString(baseFontScaleKey, "-1") ?: "1").toFloat()

    val newPrefSize: Float
    // On first run the system scale is snapped to the nearest offered value and saved, so later
    // runs take the else branch.
    if (currentPrefSize == -1.0f) {
        val fontValues = context.resources.getStringArray(R.array.preferences_font_scale_list_values)
        val fontValueFloats = fontValues.map { it.toFloat() }
        //Sync device font size with settings
        newPrefSize = fontValueFloats.closestFontScale(fontScale)
        prefs.edit().putString(baseFontScaleKey, newPrefSize.toString()).apply()
        JPLog.info("", "FontScale not set, setting to: $newPrefSize based on systemFontScale: $fontScale ")

    } else {
        newPrefSize = currentPrefSize
    }
    fontScale = newPrefSize
    config.fontScale = fontScale

    val metrics = context.resources.displayMetrics
    // Density per dp is densityDpi / 160, e.g. 480 dpi gives 3.0; scaledDensity is that times the
    // font scale, so 3.0 × 1.15 = 3.45.
    val densityPrDPIPoint = ConfigurationHelper.getDensityDpi(context.resources).div(160.0f)
    metrics?.scaledDensity = densityPrDPIPoint.times(config.fontScale)
}

/**
 * force danish locale. Set default, change configuration and resource layout direction
 */
@Deprecated("don't use context utils")
fun applyDanishLocale(config: Configuration) {
    val locale = Locale("da")
    // Changes the process-wide default locale, affecting every later Locale-dependent formatting
    // call.
    Locale.setDefault(locale)

    // On Android N (24) and above we have to set locales using a list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val localeList = LocaleList(locale)
        LocaleList.setDefault(localeList)

        config.setLocale(locale)
        config.setLocales(localeList)
    } else {
        @Suppress("DEPRECATION") // Configuration.locale was deprecated in API level 24
        config.locale = locale
    }
    // Layout direction follows the locale so RTL/LTR mirroring matches it.
    config.setLayoutDirection(locale)
}

/**
 *   Logs the message and shows it in the article list activity, if there is one
 */
@Deprecated("don't use context utils")
fun Context.showMessage(msg: String) {
    //Log all messages
    this.findArticleListActivity()?.showMessage(msg)
    // Logged even when no ArticleListActivity is found to show it.
    JPLog.info(javaClass.simpleName, msg)
}

/**
 * Starts an activity safely with checks for eligibility.
 * This is a wrapper for [startActivity] on [Context] and shows a snackbar on failure.
 * @param intent The Intent to start.
 */
@Deprecated("don't use context utils")
fun Context.startActivitySafely(intent: Intent) {
    // Offline, the intent is never attempted; only the no-internet snackbar appears, and only
    // within an ArticleListActivity.
    if (NetworkConnectivityMonitor.getConnectedFlow().value) {
        val activity = this.findArticleListActivity() ?: return

        try {
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            intent.scheme?.let { scheme ->
                val message = activity.getString(R.string.activity_not_found, scheme)
                activity.showSnackbarMessage(message)
            }
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, activity.TAG, e)
        }
    } else {
        val activity = this.findArticleListActivity() ?: return
        activity.showSnackbarResource(R.string.loading_no_internet)
    }
}

@Deprecated("don't use context utils")
fun Context.getLifecycleOwner(): LifecycleCoroutineScope? {
    return this.findArticleListActivity()?.lifecycleScope
}

/**
 * For non article scenarios we default to a local scope, which loses the
 * benefits of structured concurrency.
 */
@Deprecated("don't use context utils")
fun Context.getCoroutineScope(): CoroutineScope {
    // The fallback scope has no Job tied to a lifecycle, so work launched in it is never cancelled
    // automatically.
    return getLifecycleOwner() ?: CoroutineScope(EmptyCoroutineContext)
}

@Deprecated("don't use context utils")
val ContextWrapper.TAG: String
    get() = this.javaClass.simpleName

@Deprecated("don't use context utils")
fun Context.showArticle(articleId: String, referrer: SnowplowTracker.ReferrerSource? = null) {
    this.findArticleListActivity()?.openArticle(articleId, referrer)

}
