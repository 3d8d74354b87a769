/*
 * Fetches and activates remote config, turns each value under keys prefixed "one_time_message"
 * into a dialog, keeps those inside their schedule and not yet dismissed, and shows them on the
 * main thread in descending priority order. showOneTimeDialogs launches the work on
 * Dispatchers.Default, and fetchAndShowDialogs guards it with a companion flag that is only read
 * and written on Dispatchers.Main. The sorted iterator goes to showNextDialog, whose dismiss
 * listener records the uuid and recurses, so each dialog opens only after the previous one closes.
 */
package app.config

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.config.LogTags.TAG
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.remoteConfig.OneTimeDialog
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import config.AppConfig
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Service that fetches one-time dialogs from remote config and shows them.
 * Handles schedule checking, filtering, ordering, and showing dialogs.
 */
class OneTimeDialogService(
    val remoteConfig: FirebaseRemoteConfig,
) {
    /**
     * Passed to JPLog when dialog parsing or the launched coroutine fails.
     */
    private val crashlytics = Firebase.crashlytics
    /**
     * Read by shouldShowDialog before display and written by markDismissed on dismissal, so a
     * dismissed uuid is filtered out on later runs.
     */
    private val dismissedDialogs = OneTimeDialogStore()
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        JPLog.logException(crashlytics, TAG, throwable, "fetch failed: ")
    }

    /**
     * Checks if the current date is within the dialog's schedule
     */
    private fun isWithinSchedule(dialog: OneTimeDialog): Boolean {
        // A null or unparsable start or end becomes null and then false, so such a dialog is never
        // shown. Both bounds are strict: now must fall after start and before end.
        val now = Date()
        val startDate = parseDate(dialog.start)
        val endDate = parseDate(dialog.end)

        val afterStart = startDate?.before(now) ?: false
        val beforeEnd = endDate?.after(now) ?: false

        return afterStart && beforeEnd
    }

    /**
     * Shows the next dialog in the iterator, if any
     */
    private fun showNextDialog(iterator: Iterator<OneTimeDialog>, currentActivity: WeakReference<AppCompatActivity>) {
        // This stops the chain, both for an empty list and after the last dialog is dismissed.
        if (!iterator.hasNext()) return
        val dialog = iterator.next()

        val alertMsg = currentActivity.get() as? ArticleListActivity
        // A dialog is shown only when the current activity is an ArticleListActivity whose
        // requestNotificationPermissionAllowed flag is true (it is resumed); otherwise this dialog and all after it are skipped.
        if (alertMsg?.requestNotificationPermissionAllowed?.get() == true) {
            // The reference is read again here. If the activity has been collected, the dialog
            // already taken by next() is dropped and the chain ends.
            currentActivity.get()?.let { activity ->
                AlertDialog.Builder(activity)
                    .setTitle(dialog.title)
                    .setMessage(dialog.body)
                    .setPositiveButton(activity.getString(R.string.okay_button), null)
                    .setCancelable(false)
                    .setOnDismissListener {
                        // The dialog is not cancelable, so a dismissal comes from the OK button,
                        // whose null listener just closes it.
                        dismissedDialogs.markDismissed(dialog.uuid)
                        // Show next dialog after current one is dismissed
                        showNextDialog(iterator, currentActivity)
                    }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Parses an ISO 8601 date string
     */
    private fun parseDate(dateString: String?): Date? {
        return try {
            // The pattern has no seconds or zone, so the text is read in the device's default
            // zone. Null input becomes "", which fails to parse, is logged, and gives null.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
            format.parse(dateString ?: "")
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, TAG, e, "")
            null
        }

    }

    /**
     * Shows one-time dialogs from remote config.
     */
    suspend fun showOneTimeDialogs(currentActivity: WeakReference<AppCompatActivity>): Job = coroutineScope {
        // coroutineScope returns only after this child job completes, so the caller stays
        // suspended through the fetch.
        launch(Dispatchers.Default + exceptionHandler) {
            fetchAndShowDialogs(currentActivity)
        }
    }


    /**
     * Fetches remote config and shows dialogs if conditions are met
     */
    private suspend fun fetchAndShowDialogs(currentActivity: WeakReference<AppCompatActivity>) {
        val notHandlingOneTimeDialogs = withContext(Dispatchers.Main) { !handlingOneTimeDialogs }
        if (notHandlingOneTimeDialogs) {
            withContext(Dispatchers.Main) { handlingOneTimeDialogs = true }

            try {
                // fetchAndActivate gives false when the fetched values were already active, and
                // then no dialogs are shown on that call.
                val remoteFetchSuccess = remoteConfig.fetchAndActivate().await()
                if (remoteFetchSuccess) {
                    // Fetch all keys with the prefix "one_time_message"
                    val allKeys = remoteConfig.getKeysByPrefix("one_time_message")

                    // Blank or malformed JSON is dropped by mapNotNull. sortedByDescending is
                    // stable, so dialogs with equal priority keep their key order.
                    val dialogsToProcess = allKeys
                        .asSequence()
                        .filter { key -> !(AppConfig.usercentricsEnabled && key == "one_time_message_privacypolicy") }
                        .map { key -> remoteConfig[key].asString() }
                        .mapNotNull { jsonString -> parseDialog(jsonString) }
                        .filter { dialog -> isWithinSchedule(dialog) }
                        .filter { dialog -> dismissedDialogs.shouldShowDialog(dialog.uuid) }
                        .sortedByDescending { dialog -> dialog.priority }
                        .iterator()

                    // The dialog must be built on the main thread.
                    withContext(Dispatchers.Main) {
                        showNextDialog(dialogsToProcess, currentActivity)
                    }
                }
            } catch (e: Exception) {
                // An IllegalArgumentException from parseDialog also ends up here. The flag below
                // is still reset.
                JPLog.warning(TAG, "Failed to fetch statusMessage: $e")
            }
        }
        withContext(Dispatchers.Main) { handlingOneTimeDialogs = false }
    }

    private fun parseDialog(string: String): OneTimeDialog? {
        // The Json codec comes from the serializer itself, or from a wrapper's inner provider. Any
        // other setup throws outside the try below, which aborts the whole fetch.
        val serializer = JpApplication.getInstanceOrCreate().getSerializer()
        val jsonCodec =
            when (serializer) {
                is CacheProviderWithClient -> serializer.json
                is CacheProviderWrapper -> (serializer.inner as? CacheProviderWithClient)?.json ?: throw IllegalArgumentException()
                else -> throw IllegalArgumentException()
            }
        try {
            // Blank strings return null without being logged.
            return if (string.isNotBlank()) jsonCodec.decodeFromString<OneTimeDialog>(string) else null
        } catch (e: Exception) {
            JPLog.logException(crashlytics, TAG, e, "")
            return null
        }
    }

    companion object {
        /**
         * It is a companion field, so it is shared by every instance of the service.
         */
        private var handlingOneTimeDialogs = false
    }
}
