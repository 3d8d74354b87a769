/*
 * Binds a podcast show row from two pending results, episodes and show details, which are awaited
 * together on a background coroutine. View changes are posted back to the main thread. When both
 * results arrive, the row shows the show's image and title, and a tap opens the episode list.
 * Otherwise the row switches to a retry state. Tapping it runs the same routine again, reusing
 * whichever result already arrived and requesting only the missing one through the retry pair.
 */
package article.holders

import android.view.View
import app.ui.loadImage
import app.ui.itemViewCoroutineScope
import app.ui2.PodcastShowBinding
import article.content.Content
import article.content.SpreakerShowContent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArticleSpreakerShowContentHolder(view: View) : ArticleItemHolder(view) {

    companion object {
        val TAG = ArticleSpreakerShowContentHolder::class.java.simpleName
    }

    private val binding = PodcastShowBinding.bind(itemView)

    override fun bind(content: Content) {
        content as SpreakerShowContent
        updateShowOrRetry(content.episodes, content.show, content.retry)
    }

    private fun updateShow(episodes: SpreakerShowEpisodes, show: SpreakerShow) {
        // This runs on Main because it is called from the Default-dispatched coroutine in
        // updateShowOrRetry, and view properties must be set on the UI thread.
        itemViewCoroutineScope().launch(Dispatchers.Main) {
            val title = show.response.show.title
            binding.podcastImage.loadImage(show.response.show.imageUrl)
            binding.showTitle.text = title
            // The listener captures the episodes already loaded, so opening the list needs no
            // further request.
            itemView.setOnClickListener {
                activity?.openPodcastList(title, episodes)
            }
        }
    }

    private fun updateShowOrRetry(
        episodesDeferred: Deferred<SpreakerShowEpisodes?>,
        showDeferred: Deferred<SpreakerShow?>,
        retry: Pair<() -> Deferred<SpreakerShowEpisodes?>, () -> Deferred<SpreakerShow?>>) {
        // The awaits happen off the main thread. Each view change is launched as a child coroutine
        // on Main.
        itemViewCoroutineScope().launch(Dispatchers.Default) {
            try {
                launch(Dispatchers.Main) {
                    // The state view is hidden at the start of every attempt, including retries,
                    // so it reappears only if this attempt fails again.
                    binding.podcastState.visibility = View.GONE
                }
                val episodes = episodesDeferred.await()
                // Both results are awaited before choosing a branch, so one slow request delays
                // the whole row.
                val show = showDeferred.await()
                when {
                    episodes != null && show != null ->
                        updateShow(episodes, show)
                    else ->
                        launch(Dispatchers.Main) {
                            binding.podcastImage.setImageResource(R.drawable.ic_logo_simple)
                            binding.podcastState.visibility = View.VISIBLE
                            binding.showTitle.text = itemView.context.getString(R.string.retry_button)
                            itemView.setOnClickListener {
                                // For example, if episodes arrived but show came back null,
                                // episodes are wrapped in a completed deferred and only
                                // retry.second() is called. The same retry pair is passed on so
                                // the row can be retried again and again.
                                updateShowOrRetry(
                                    episodes?.let { CompletableDeferred(it) } ?: retry.first(),
                                    show?.let { CompletableDeferred(it) } ?: retry.second(),
                                    retry)
                            }
                        }
                }
            } catch (e: Exception) {
                // An exception thrown by either await lands here. It is logged and reported, and
                // the row is left as it is with the state view hidden.
                JPLog.error(TAG, e.toString())
                Firebase.crashlytics.recordException(e)
            }
        }
    }
}
