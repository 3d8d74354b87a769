/*
 * Feeds a push message carrying an article id and a text straight into a freshly created
 * FCMMessageService. It checks that exactly one notification shows that text. It then launches the
 * notification's saved content intent through the host and waits for the article view to show the
 * article's headline.
 */
package dk.jp.android.notify

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import dk.jp.android.features.articleView.ArticleViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppHost
import testsupport.idleMainUntil
import testsupport.shownTexts

@RunWith(RobolectricTestRunner::class)
class FCMMessageServiceTest {

    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun aPushMessageShowsANotificationWhoseTapOpensTheArticle() {
        val message = RemoteMessage.Builder("mediawatch")
            .addData("articleId", "10001").addData("message", "Two regional dailies will share one newsroom").build()
        // The service is built by Robolectric and its handler is called directly; no message
        // delivery path is involved.
        Robolectric.buildService(FCMMessageService::class.java).create().get().onMessageReceived(message)

        val notification = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Two regional dailies will share one newsroom", shadowOf(notification).contentText)
        // The pending intent's saved intent is launched as if the notification were tapped.
        val activity = host.launch(shadowOf(notification.contentIntent).savedIntent).get()
        idleMainUntil {
            (activity.currentFragment as? ArticleViewFragment)?.view?.shownTexts().orEmpty().any { "Regional papers merge their newsrooms" in it }
        }
    }
}
