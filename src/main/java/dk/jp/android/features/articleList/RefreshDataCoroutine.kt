/*
 * Refreshes the activity's view model with the given sync mode, reloads the current section when
 * data arrived from network or cache, shows a message matching the result, then resumes the
 * caller's continuation.
 */
package dk.jp.android.features.articleList

import dk.watchmedier.mediawatch.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import app.network.bff.SyncMode
import app.network.bff.SyncResult

suspend fun refreshDataCoroutine(
    activity: ArticleListActivity,
    syncMode: SyncMode,
    continuation: Continuation<Unit>
) {
    val viewModel = activity.articleListViewModel

    when (viewModel.refresh(syncMode)) {
        SyncResult.OK -> {
            // If the current fragment is not an ArticleListFragment, sectionUrl is null and
            // loadSection reloads the section last loaded.
            val fragmentAsMain = (activity.currentFragment as? ArticleListFragment)
            val sectionUrl = fragmentAsMain?.getCurrentSectionUrl()

            viewModel.loadSection(sectionUrl)
            activity.showRefreshError(syncMode, R.string.latest_update_time)
        }

        // Same section reload as OK, but the message tells the user cached data is shown.
        SyncResult.CACHE -> {
            val fragmentAsMain = (activity.currentFragment as? ArticleListFragment)
            val sectionUrl = fragmentAsMain?.getCurrentSectionUrl()

            viewModel.loadSection(sectionUrl)
            activity.showRefreshError(syncMode, R.string.loading_cache)
        }

        SyncResult.NO_NET -> {
            // No section reload without network; the loading indicator is not dismissed here,
            // unlike the error branch below.
            activity.showRefreshError(syncMode, R.string.loading_no_internet)
        }

        SyncResult.GENERAL_ERROR,
        SyncResult.TIMEOUT -> {
            activity.showRefreshError(syncMode, R.string.loading_general_error)
            // Only these two results dismiss the indicator explicitly in this function.
            activity.dismissLoadingIndicator()
        }
    }

    // Let the waiting caller continue once the sync has been handled
    continuation.resume(Unit)
}
