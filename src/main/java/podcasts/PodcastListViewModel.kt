package podcasts

import androidx.lifecycle.ViewModel
import article.content.PodcastEpisodeContent
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The episodes of one Spreaker show, as rows for the podcast list.
 */
class PodcastListViewModel : ViewModel() {

    /**
     * Each loadShow replaces the whole list, so collectors only ever see the rows of the latest
     * show.
     */
    private val episodes = MutableStateFlow<List<PodcastEpisodeContent>>(emptyList())

    fun getEpisodes(): StateFlow<List<PodcastEpisodeContent>> = episodes

    fun loadShow(spreakerShowEpisodes: SpreakerShowEpisodes) {
        // An empty items list gives an empty list of rows, not the previous show's rows.
        episodes.value = spreakerShowEpisodes.response.items.map { episode ->
            // The episode is already downloaded, so its row never needs a retry download.
            PodcastEpisodeContent(CompletableDeferred(episode)) { CompletableDeferred(episode) }
        }
    }
}
