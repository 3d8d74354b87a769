/*
 * Collects the podcast service's playback state, dropping null values, only while the activity is
 * at least STARTED. Each state is forwarded to PlaybackStateCollector, which launches its handling
 * in the given scope. observe suspends for as long as the collection runs.
 */
package dk.jp.android.features.articleList

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull

class PodcastPlaybackObserver(
    private val service: PodcastService,
    private val activity: ArticleListActivity,
) {
    suspend fun observe(scope: CoroutineScope) {
        service.playbackState.filterNotNull().flowWithLifecycle(activity.lifecycle, Lifecycle.State.STARTED)
            .collect(PlaybackStateCollector(scope, activity))
    }
}
