package dk.jp.android.features.articleList

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import kotlinx.coroutines.CoroutineScope

// Forwards the podcast service's metadata to the activity while it is at least started
suspend fun ArticleListActivity.collectPodcastMetadata(
    service: PodcastService,
    scope: CoroutineScope,
) {
    // flowWithLifecycle stops collecting below STARTED and restarts on the next start, so the
    // metadata flow is collected afresh each time the activity is started again.
    service
        .metadataFlow()
        .flowWithLifecycle(this.lifecycle, Lifecycle.State.STARTED)
        .collect(
            MetadataCollector(
                scope = scope,
                activity = this,
            )
        )
}
