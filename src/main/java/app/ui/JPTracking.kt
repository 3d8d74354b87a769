/*
 * Sends screen views and podcast playback events to tracking services unless the device reports
 * itself as a Firebase Test Lab device. Events go to trackingService on a background coroutine
 * with the current trackingEnabled flag, while page views go to the companion's tracker on the
 * calling thread. The flags and tracker live in the companion, so every instance shares them.
 */
package app.ui

import android.provider.Settings
import app.auth.AuthManager
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class JPTracking(
    authManager: AuthManager
) {
    private val trackingService = SnowplowTracker(authManager)

    fun trackPodcastEvent(episode: PodcastEpisode, episodeAction: SnowplowTracker.PlaybackAction, position: Long) {
        if (isFirebaseTestLab.not()) {
            // Each event launches on a new scope that nothing cancels, and trackingEnabled is read
            // when the coroutine runs.
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
                trackingService.trackPodcastEvent(trackingEnabled, episode, episodeAction, position)
            }
        }
    }

    fun trackScreenView(
        name: String,
        screenViewType: Int? = null,
        article: Article? = null,
        referrerSource: SnowplowTracker.ReferrerSource? = null
    ) {
        if (isFirebaseTestLab.not()) {
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
                trackingService.trackScreenView(trackingEnabled, name, screenViewType, article, referrerSource)
            }
            tracker.sendPageView(JpApplication.getInstanceOrCreate().applicationContext)
        }
    }

    companion object {

        /**
         * Evaluated once, when the companion is first used, through the application context.
         */
        private val isFirebaseTestLab =
            Settings.System.getString(
                JpApplication.getInstanceOrCreate().applicationContext.contentResolver,
                "firebase.test.lab"
            ) == "true"

        private val tracker = GemiusTracker()
        /**
         * Starts false and is passed along with each event; this class sends events whatever its
         * value.
         */
        private var trackingEnabled = false

        val isEnabled: Boolean
            get() = trackingEnabled

        val userId: String?
            get() = if (isFirebaseTestLab.not()) tracker.gemiusUserAgent else null

        fun setCollectionEnabled(enabled: Boolean) {
            tracker.setEnableGemiusCookies(enabled)
        }

        fun setTrackingEnabled(enabled: Boolean) {
            trackingEnabled = enabled
        }
    }
}
