/*
 * Runs the repository's sync and service-page fetch steps as small invokable classes, each holding
 * the state it needs. A timed sync starts background refreshes and prepares the sync. It stores
 * fetched frontpages in the repository map, loads job ads concurrently, then syncs articles before
 * clearing the first-run flag. Article and service-page fetches hand their result to a waiting
 * continuation, which must be resumed exactly once.
 */
package repositories

import androidx.core.content.edit
import network.bff.BffService
import com.google.firebase.perf.metrics.Trace
import app.dns.NetworkConnectivityMonitor
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.frapi.frontpage.Frontpage
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import utils.extractAnyServiceId

class BFFRepository {
    private class SyncOnlineCheckLambda(private val mode: SyncMode) {
        suspend operator fun invoke() {
            // Offline mode never touches the network, and the menu is requested only when the
            // monitor reports a connection.
            if (mode == SyncMode.OFFLINE) return
            if (NetworkConnectivityMonitor.isConnected()) {
                BffService.getMenu()
            }
        }
    }

    private class SyncTimedLambda(
        private val repository: BFFRepository,
        private val mode: SyncMode,
        private val syncId: String?,
        private val trace: Trace
    ) {
        /**
         * If mode.timeout elapses, withTimeout cancels the whole block, including both launched
         * children, and throws TimeoutCancellationException. Otherwise the block returns only
         * after those children finish.
         */
        suspend operator fun invoke(): SyncStatus = withTimeout(mode.timeout) {
            // Refresh the auxiliary data in the background while the sync runs
            launch(Dispatchers.Default) {
                repository.statusMessageHandler.updateStatusMessageText()
                repository.inAppUpdateManager.fetchUpdateInfo()
                repository.subscriptionMatrix.updateSubscriptionMatrixUrl()
            }
            repository.prepareSync(mode)
            // The status is taken from first. A null second leaves the existing frontpage map
            // untouched instead of clearing it.
            val syncFrontpageMapResult: Pair<SyncStatus, Map<String, Frontpage>?> = repository.syncFrontpageMapOf(mode)
            val status = syncFrontpageMapResult.first
            syncFrontpageMapResult.second?.let { frontpages ->
                repository.getFrontpages.putAll(frontpages)
            }
            launch(Dispatchers.IO) {
                // Job ads load in parallel with the article sync, and toSet drops duplicate
                // entries.
                repository.jobAds = repository.internalGetJobAds(mode).toSet()
            }
            withContext(Dispatchers.IO) {
                repository.syncArticlesFromFrontpage(mode, syncId)
            }
            trace.putAttribute("SYNC_RESULT", status.name)
            with(repository) {
                preferences.edit { putBoolean("firstTimeAppIsRun", false) }
                // Only non-offline syncs record a timestamp, so a purely offline run does not
                // count as a completed sync.
                if (mode != SyncMode.OFFLINE) {
                    recordSyncTimestamp()
                }
            }
            status
        }
    }

    private class SyncArticlesLambda(
        private val repository: BFFRepository,
        private val mode: SyncMode,
        private val continuation: Continuation<Unit?>,
        private val frontpageId: String?
    ) {
        private class FrontpageArticleIdsLambda(
            private val repository: BFFRepository,
            private val frontpageId: String?
        ) {
            suspend operator fun invoke(): Frontpage? {
                return repository.getFrontpages[frontpageId]
            }
        }

        suspend operator fun invoke() {
            val frontpage = withContext(Dispatchers.Main) {
                FrontpageArticleIdsLambda(repository, frontpageId).invoke()
            }
            // A missing frontpageId or unknown frontpage yields an empty id set, which is still
            // passed to getArticles.
            val articleIds: Set<String?> = frontpage?.let { repository.collectArticleIdsOf(it) } ?: emptySet<String>()
            val result = BffService.getArticles(articleIds, mode).second
            // The caller always resumes. It gets Unit when articles arrived and were cached, or a
            // null success when the fetch returned nothing, so a failed fetch does not throw.
            continuation.resumeWith(Result.success(if (result != null) {
                repository.getArticleCache.putAll(result)
                Unit
            } else {
                null
            }))
        }
    }

    private class ServicePageLambda(private val id: String) {
        /**
         * The caller stays suspended until ServicePageFetchLambda resumes this continuation from
         * the IO coroutine.
         */
        suspend operator fun invoke(scope: CoroutineScope): ServicePage? = suspendCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                ServicePageFetchLambda(id, continuation).invoke()
            }
        }
    }

    private class ServicePageFetchLambda(
        private val id: String,
        private val continuation: Continuation<ServicePage?>,
    ) {
        suspend operator fun invoke() {
            val serviceId = extractAnyServiceId(id)
            // Ids with no extractable service id resolve to null without any network call.
            val page: ServicePage? = if (serviceId != null) {
                BffService.getServicePage(serviceId)
            } else {
                null
            }
            continuation.resumeWith(Result.success(page))
        }
    }
}
