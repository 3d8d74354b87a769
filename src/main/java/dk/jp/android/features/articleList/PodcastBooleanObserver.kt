/*
 * Collects the podcast service's stopRequested flow only while the activity is at least STARTED
 * and passes each value to BooleanStateCollector. observe suspends until the collection ends or is
 * cancelled.
 */
package dk.jp.android.features.articleList

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import kotlinx.coroutines.CoroutineScope

class PodcastBooleanObserver(
    private val service: PodcastService,
    private val activity: ArticleListActivity,
) {
    suspend fun observe(scope: CoroutineScope) {
        service.stopRequested.flowWithLifecycle(activity.lifecycle, Lifecycle.State.STARTED)
            .collect(BooleanStateCollector(scope, activity))
    }
}
