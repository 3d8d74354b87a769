/*
 * Stops the activity's current podcast episode when the value is true, and does nothing when it is
 * false.
 */
package dk.jp.android.features.articleList

class ShowSwitchHandler(
    private val value: Boolean,
    private val activity: ArticleListActivity,
) {
    suspend fun handle() {
        if (value) {
            activity.stopPodcastEpisode()
        }
    }
}
