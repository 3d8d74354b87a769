/*
 * Collects podcast playback states. For each one, it launches a coroutine on the main dispatcher
 * in the given scope that runs PlaybackStateHandler against the activity. emit returns right after
 * launching, so the handling does not hold up the flow.
 */
package dk.jp.android.features.articleList

import android.support.v4.media.session.PlaybackStateCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PlaybackStateCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity,
) : FlowCollector<PlaybackStateCompat> {
    override suspend fun emit(value: PlaybackStateCompat) {
        scope.launch(Dispatchers.Main) {
            PlaybackStateHandler(value, activity).handle()
        }
    }
}
