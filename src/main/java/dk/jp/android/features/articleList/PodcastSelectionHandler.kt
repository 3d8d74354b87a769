/*
 * Handles the choice of a podcast section. It fetches the section's episodes on the IO dispatcher
 * in the application-wide coroutine scope, then opens the episode list under the section's display
 * title. If the fetch returns null, it shows the no-internet message instead.
 */
package dk.jp.android.features.articleList

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import app.ui.getTagName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.HttpUrl

class PodcastSelectionHandler(
    private val url: HttpUrl,
    private val activity: ArticleListActivity,
    private val item: SectionsItem,
) {
    suspend fun handleSelection() {
        try {
            val deferred = JpApplication.getInstanceOrCreate().getCoroutineScope().async(Dispatchers.IO) {
                EpisodesFetcher(url).fetch()
            }
            // The caller suspends here until the fetch finishes. Exceptions from await or from the
            // activity calls are logged and recorded to Crashlytics and do not propagate.
            val episodes = deferred.await()
            if (episodes != null) {
                activity.openPodcastList(item.getDisplayTitle(activity), episodes)
            } else {
                activity.showStringMessage(R.string.loading_no_internet)
            }
        } catch (e: Exception) {
            JPLog.error(activity.getTagName(), e.toString())
            Firebase.crashlytics.recordException(e)
        }
    }
}
