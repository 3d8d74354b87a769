/*
 * Runs one sync pass over a FirestoreRepository within a time limit. Background jobs refresh the
 * status text, update info, subscription URL, templates and job ads, while the caller waits for
 * the common-article sync and returns its result. Fetching runs on Dispatchers.IO, and repository
 * fields are assigned on Dispatchers.Main.
 */
package app.network.bff

import com.google.firebase.firestore.Source
import com.google.firebase.perf.metrics.Trace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal suspend fun syncWithTimeout(repository: FirestoreRepository, source: Source, syncMode: SyncMode, trace: Trace): SyncResult {
    // The launched jobs are children of this scope, so the block returns only after all of them
    // finish. If syncMode.timeout elapses first, every job is cancelled and
    // TimeoutCancellationException is thrown.
    return withTimeout(syncMode.timeout) {
        launch(Dispatchers.IO) {
            repository.statusMessageHandler.updateStatusMessageText()
            repository.inAppUpdateManager.fetchUpdateInfo()
            repository.subscriptionMatrix.updateSubscriptionMatrixUrl()
        }
        // Runs in line, so the template and job-ad jobs below start only after it returns.
        SyncMenuCoroutine(repository, source)()
        launch(Dispatchers.IO) {
            val (servicePages, articleTemplates) = with(repository) { syncTemplates(source) }
            let {
                // awaitAll fails if any deferred fails, and toSet drops duplicate entries.
                val servicePageDataClasses = servicePages.awaitAll().toSet()
                val articleTemplateDataClasses = articleTemplates.awaitAll().toSet()
                withContext(Dispatchers.Main) {
                    repository.getServicePageSaveResults(servicePageDataClasses)
                    repository.articleListTemplates = articleTemplateDataClasses
                }
            }
        }
        launch(Dispatchers.IO) {
            val jobAdsDataClasses = repository.internalGetJobAds(syncMode).toSet()
            withContext(Dispatchers.Main) {
                repository.jobAds = jobAdsDataClasses
            }
        }
        val syncResult = withContext(Dispatchers.IO) {
            repository.syncCommonArticles(source)
        }
        withContext(Dispatchers.Main) {
            trace.putAttribute("SYNC_RESULT", syncResult.name)
            repository.preferences.edit().putBoolean("firstTimeAppIsRun", false).apply()
            // Only DEFAULT or SERVER reads record a sync timestamp, never CACHE reads.
            if (source != Source.CACHE) {
                repository.recordSyncTimestamp()
            }
        }
        syncResult
    }
}
