package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import okhttp3.HttpUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Extensions on activities.
 * 
 * All extension functions, that is functions attached to a type..
 * This gives the flexibility of referring to the extended type within the function as being `this`
 *
 */

/**
 * Determines whether the device is able to handle an Intent to send an e-mail.
 */
inline fun AppCompatActivity.canSendEmail() = canResolveIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))

/**
 * Determines whether the device is able to handle an Intent.
 * Below API 23, or when resolving fails, the Intent is assumed to be handled.
 */
@Suppress("DEPRECATION")
fun AppCompatActivity.canResolveIntent(intent: Intent): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // MATCH_ALL also counts activities that are disabled or restricted by default filters, so
        // this reports true more often than a plain resolve would.
        try {
            (intent.resolveActivityInfo(packageManager, PackageManager.MATCH_ALL) != null)
        } catch (e: Exception) {
            // If resolving throws, the intent is reported as resolvable so the option stays
            // available. The actual launch is wrapped in its own try-catch.
            true
        }
    } else {
        // Below API 23 the intent is not checked, so callers must still handle a failing
        // startActivity.
        true
    }

/**
 * Determines whether the device is able to handle an Intent to open Facebook Messenger.
 */
inline fun AppCompatActivity.canOpenMessenger(): Boolean = canResolveIntent(Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://share?link=")))

/**
 * Determines whether the device is able to handle an Intent to send an SMS.
 */
inline fun AppCompatActivity.canSendSms() = canResolveIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")))

/**
 * Locks the screen orientation in portrait mode.
 */
inline fun AppCompatActivity.lockPortrait() {
    try {
        // Setting the orientation can throw on some devices, for example for translucent
        // activities on certain API levels. The error is logged and the current orientation is
        // kept.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } catch (e: Exception) {
        JPLog.logException(Firebase.crashlytics, getTagName(), e)
    }
}

/**
 * Starts a new Activity within a try-catch block.
 */
inline fun AppCompatActivity.startActivitySafely(intent: Intent) {
    try {
        // This catches, for example, ActivityNotFoundException when no app handles the intent. The
        // failure is only logged and is not reported back to the caller.
        startActivity(intent)
    } catch (e: Exception) {
        JPLog.logException(Firebase.crashlytics, getTagName(), e)
    }
}

/**
 * Registers or unregisters the device for message notifications in Firebase, according to the stored preference.
 */
inline fun AppCompatActivity.toggleNotifications() {
    val crashlytics = Firebase.crashlytics
    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
    val sharedPreferencesNotificationKey = getString(R.string.sharedpreferences_notification_key)
    val notificationTopic = getString(R.string.firebase_cloud_messages_topic)
    // A missing preference counts as enabled, so a fresh install subscribes to the topic.
    val notificationsEnabled = preferences.getBoolean(sharedPreferencesNotificationKey, true)
    if (notificationsEnabled) {
        // The topic change runs only after the token has been fetched. If fetching the token
        // fails, onResult is never called and the subscription is left as it was.
        renewFirebaseCloudMessagingToken {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(notificationTopic)
                        .await()
                        .run {
                            JPLog.info(getTagName(), "subscribed successfully to $notificationTopic")
                        }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // If subscribing fails, the stored preference is flipped to false so it
                    // matches the unsubscribed state and the setting shows notifications as off.
                    JPLog.logException(crashlytics, getTagName(), e, "subscribing to $notificationTopic failed")
                    preferences
                        .edit()
                        .putBoolean(sharedPreferencesNotificationKey, !notificationsEnabled)
                        .apply()
                }
            }
        }
    } else {
        renewFirebaseCloudMessagingToken {
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(notificationTopic)
                        .await()
                        .run {
                            JPLog.info(getTagName(), "unsubscribed successfully from $notificationTopic")
                        }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // If unsubscribing fails, the stored preference is flipped back to true,
                    // because the device is presumably still subscribed.
                    JPLog.logException(crashlytics, getTagName(), e, "unsubscribing from $notificationTopic failed")
                    preferences
                        .edit()
                        .putBoolean(sharedPreferencesNotificationKey, !notificationsEnabled)
                        .apply()
                }
            }
        }
    }
}

/**
 * Gets the FirebaseCloudMessages token and invokes this on a background thread.
 */
@Suppress("DEPRECATION")
fun AppCompatActivity.renewFirebaseCloudMessagingToken(onResult:(()->Unit)? = null) {
    // Work is tied to the activity's lifecycleScope, so it is cancelled if the activity is
    // destroyed before the token arrives.
    this.lifecycleScope.launch(Dispatchers.IO) {
        try {
            FirebaseMessaging.getInstance().token
                .await()
                .run {
                    JPLog.info(getTagName(), "FCM token renewed")
                    // This is reached only after the token task completes without throwing.
                    // Failures go to the catch below and skip the callback.
                    onResult?.invoke()
                }
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, getTagName(), e, "FCM getTask failed to get token")
        }
    }
}


/**
 * Sets the orientation mode to follow the sensor as allowed by the user. If fullSensor is true, it allows for upside-down usage.
 */
inline fun AppCompatActivity.setScreenOrientation(fullSensor: Boolean = false) {
    // FULL_USER also allows reverse portrait when the user's rotation settings permit it. USER
    // excludes upside-down.
    val orientation = if (fullSensor)  ActivityInfo.SCREEN_ORIENTATION_FULL_USER  else ActivityInfo.SCREEN_ORIENTATION_USER
    try {
        requestedOrientation = orientation
    } catch (e: Exception) {
        JPLog.logException(Firebase.crashlytics, getTagName(), e)
    }
}

/**
 * Copy the given content to the clipboard, logs any exceptions to Crashlytics and invokes
 * the onResult with Boolean result (true for success) when done, and this on the UI thread.
 */
suspend inline fun AppCompatActivity.copyToClipboard(label: String, content: HttpUrl, noinline onResult: suspend (Boolean) -> Unit) {
    coroutineScope {
        // The caller is suspended until the Main-thread block has run onResult and resumed the
        // continuation. This gives a callback on the UI thread while still returning only when the
        // work is done.
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                try {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The content is stored as plain text from content.toString(), not as a URI or
                    // HTML clip.
                    clipboard.setPrimaryClip(ClipData.newPlainText(label, content.toString()))
                    onResult(true)
                } catch (e: Exception) {
                    JPLog.logException(Firebase.crashlytics, getTagName(), e)
                    onResult(false)
                }
                // Resume is called after both the success and failure branches, so the caller is
                // always released exactly once, unless onResult itself throws.
                continuation.resume(Unit)
            }
        }
    }
}

/**
 * Launches an e-mail Activity with a subject and a body, logs any exceptions to Crashlytics and invokes the callback
 * with Boolean result (true for success) when done, and this on the UI thread.
 */
suspend inline fun AppCompatActivity.createEmail(subject: String, body: String, noinline callback: suspend (Boolean) -> Unit) {
    coroutineScope {
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                try {
                    // This uses a bare "mailto:" with no recipient, so the user picks the address
                    // in the mail app. The same URI is checked in canSendEmail.
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
                        putExtra(Intent.EXTRA_SUBJECT, subject)
                        putExtra(Intent.EXTRA_TEXT, body)
                    })
                    callback(true)
                } catch (e: Exception) {
                    JPLog.logException(Firebase.crashlytics, getTagName(), e)
                    callback(false)
                }
                continuation.resume(Unit)
            }
        }
    }
}

/**
 * Launches a messenger Activity with a string message, logs any exceptions to Crashlytics and invokes the callback
 * with Boolean result (true for success) when done, and this on the UI thread.
 */
suspend inline fun AppCompatActivity.createMessengerMessage(message: HttpUrl, noinline callback: suspend (Boolean) -> Unit) {
    coroutineScope {
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                try {
                    // The message's toString() is appended directly to the share link. It must
                    // match the scheme checked in canOpenMessenger.
                    Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://share?link=$message")).apply {
                        startActivity(this)
                        // The callback is called only after startActivity returns without
                        // throwing. If the launch throws, the catch reports false instead.
                        callback(true)
                    }
                } catch (e: Exception) {
                    JPLog.logException(Firebase.crashlytics, getTagName(), e)
                    callback(false)
                }
                continuation.resume(Unit)
            }
        }
    }
}

/**
 * Launches a SMS Activity with a message, logs any exceptions to Crashlytics and invokes the callback
 * with Boolean result (true for success) when done, and this on the UI thread.
 */
suspend inline fun AppCompatActivity.createSMS(text: String, noinline callback: suspend (Boolean) -> Unit) {
    coroutineScope {
        suspendCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                try {
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).apply {
                        // "sms_body" is the conventional extra that SMS apps read for prefilled
                        // text. There is no Intent constant for it.
                        putExtra("sms_body", text)
                    })
                    callback(true)
                } catch (e: Exception) {
                    JPLog.logException(Firebase.crashlytics, getTagName(), e)
                    callback(false)
                }
                continuation.resume(Unit)
            }
        }
    }
}
