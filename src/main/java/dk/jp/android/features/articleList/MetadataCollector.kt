/*
 * Hands each non-null media metadata emission to the first attached PodcastFragment, on the main
 * thread.
 */
package dk.jp.android.features.articleList

import android.support.v4.media.MediaMetadataCompat
import dk.jp.android.features.mediaPlayer.podcast.PodcastFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class MetadataCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity,
) : FlowCollector<MediaMetadataCompat?> {
    override suspend fun emit(value: MediaMetadataCompat?) {
        // emit returns once the job is launched, without waiting; null metadata or no
        // PodcastFragment leaves the job doing nothing.
        scope.launch(Dispatchers.Main) {
            activity.supportFragmentManager.fragments
                .filterIsInstance<PodcastFragment>()
                .firstOrNull()
                ?.let { fragment -> value?.let { fragment.updateMetaData(it) } }
        }
    }
}
