/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * ArticleListActivity, provided the user has notifications enabled. The body, id and url are read
 * from the data payload under keys taken from string resources. The body falls back to the
 * notification payload's body, and the title falls back to the app name. The message id chooses
 * the notification slot and the PendingIntent request code, and the id and url travel to the
 * activity as extras. Any exception is recorded to Crashlytics rather than thrown, and new tokens
 * are only logged.
 */
package dk.jp.android.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import app.ui.getTagName
import app.ui.nullIfBlank

class FCMMessageService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            val context = applicationContext
            val notificationManager = NotificationManagerCompat.from(context)
            // When notifications are disabled, nothing is built, posted or recorded.
            if (notificationManager.areNotificationsEnabled()) {
                var messageBody: String? = null

                val keyMsg = getString(R.string.firebase_cloud_messages_key_message)
                val keyId = getString(R.string.firebase_cloud_messages_key_id)
                val keyUrl = getString(R.string.firebase_cloud_messages_key_url)

                messageBody = remoteMessage.data[keyMsg]
                val (messageId, messageUrl) =
                    Pair<String?, String?>(
                        first = remoteMessage.data[keyId],
                        second = remoteMessage.data[keyUrl]
                    )

                val msgTtl = try {
                    // ttl is in seconds and setTimeoutAfter takes milliseconds, so 3600 becomes
                    // 3,600,000.
                    remoteMessage.ttl * 1000L
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    null
                }

                if (messageBody == null) messageBody = remoteMessage.notification?.body

                val crashlytics = Firebase.crashlytics
                // Custom keys attach the message fields to later Crashlytics reports, as empty
                // strings when a field is absent.
                crashlytics.setCustomKey(keyId, messageId.orEmpty())
                crashlytics.setCustomKey(keyUrl, messageUrl.orEmpty())
                crashlytics.setCustomKey(keyMsg, messageBody.orEmpty())

                // A blank title counts as missing, so the app name is shown.
                val messageTitle = remoteMessage.notification?.title?.nullIfBlank() ?: getString(R.string.app_name)

                val notificationBuilder = NotificationCompat.Builder(
                    this,
                    "NOTIFICATION_CHANNEL_COMMON"
                )
                    .setSmallIcon(
                        R.drawable.ic_logo_simple_notification,
                        100
                    )
                    .setAutoCancel(true)
                    .setContentTitle(messageTitle)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setDefaults(-0x1)
                    .setPriority(1)  // Headsup notification
                    .setContentText(messageBody)

                with(notificationBuilder) {
                    val ts = remoteMessage.sentTime
                    setWhen(ts)
                    // The timestamp is always set, but it is only displayed when sentTime is
                    // positive.
                    setShowWhen(ts > 0L)
                    if (msgTtl != null) {
                        //Auto cancel
                        setTimeoutAfter(msgTtl)
                    }
                }

                // Notification id from the message id, or the current time
                val notifyId = (if (messageId != null) try {
                    // A numeric id such as "42" becomes notification 42, so a repeated id replaces
                    // the earlier notification. A non-numeric id is recorded and, like a missing
                    // id, falls back to the current millis truncated to an Int.
                    Integer.parseInt(messageId)
                } catch (e: NumberFormatException) {
                    Firebase.crashlytics.recordException(e)
                    null
                } else null) ?: System.currentTimeMillis().toInt()

                val intent = Intent(this, ArticleListActivity::class.java)
                // CLEAR_TOP closes activities above an existing ArticleListActivity in the task,
                // so that instance receives the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (messageId != null) intent.putExtra(keyId, messageId)
                if (messageUrl != null) intent.putExtra(keyUrl, messageUrl)
                // Using notifyId as the request code keeps the intents of different notifications
                // apart, while FLAG_UPDATE_CURRENT replaces the extras of one sharing that code.
                // FLAG_IMMUTABLE is added from API 23.
                val pending =
                    PendingIntent.getActivity(
                        this,
                        notifyId,
                        intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                    )
                notificationBuilder.setContentIntent(pending)

                try {
                    // Removes the channel with id NOTIFICATION_ID, a different string from the
                    // channel id the builder uses. A failure is recorded and posting continues.
                    notificationManager.deleteNotificationChannel(NOTIFICATION_ID)
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                }
                // Channels exist only from API 26. Creating a channel whose id already exists
                // updates it, and its id matches the one given to the builder, so the notification
                // lands in it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel = NotificationChannel(
                        "NOTIFICATION_CHANNEL_COMMON",
                        applicationContext.getString(R.string.notification_channel_common_name),
                        NotificationManager.IMPORTANCE_HIGH // High importance
                    )
                    notificationChannel.enableVibration(true)
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)  // Lock screen visibility
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                notificationManager.notify(
                    notifyId,
                    notificationBuilder.build()
                )
            }
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
        }
    }

    /**
     * Only logs the event; the token is neither stored nor sent from here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        JPLog.log(this.getTagName(), "Got a new Token")
    }

    companion object {
        /**
         * Channel id that is only passed to deleteNotificationChannel.
         */
        const val NOTIFICATION_ID = "notification_channel_common"
    }
}
