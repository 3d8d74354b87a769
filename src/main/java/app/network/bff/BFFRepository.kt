/*
 * Loads frontpages and service pages from the BFF service and runs a full sync into in-memory
 * caches. fetchFrontpage fills the frontpage map with an offline sync only when the map is empty
 * and no sync is running. syncData starts a trace and runs runSyncAttempt, which checks
 * connectivity, raises isSyncing and fetches a token. SyncTimedLambda then, under a timeout,
 * purges the database, refreshes the menu, merges frontpages and caches the articles of the
 * requested frontpage. Every outcome becomes a SyncResult written to the trace, and the frontpage
 * map and parsedMenuCache are touched only inside Dispatchers.Main blocks.
 */
package app.network.bff

import androidx.core.content.edit
import app.config.InAppUpdateManager
import app.config.StatusMessageHandler
import app.config.SubscriptionMatrix
import app.dns.NetworkConnectivityMonitor
import app.ui.extractAnyServiceId
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.metrics.Trace
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import network.bff.BffService

/**
 * The name the app module builds the BFF repository under.
 */
typealias FrontpageRepository = BFFRepository

class BFFRepository(
    private val inAppUpdateManager: InAppUpdateManager,
    private val statusMessageHandler: StatusMessageHandler,
    private val subscriptionMatrix: SubscriptionMatrix
) : CommonRepository() {

    /**
     * Frontpages keyed by id; grows through putAll only, so an id, once present, keeps answering
     * until it is overwritten.
     */
    private var frontpages: MutableMap<String, Frontpage> = mutableMapOf()

    /**
     * Reads both flags on Main, then works on IO and resumes exactly once. Example: on the first
     * call the map is empty and isSyncing is false, so an OFFLINE sync fills the map; a later call
     * skips straight to the lookup. An unknown id yields null.
     */
    override suspend fun fetchFrontpage(id: String): Frontpage? = coroutineScope {
        return@coroutineScope suspendCoroutine { cont ->
            launch(Dispatchers.IO) {
                val isNotSyncing: Boolean = withContext(Dispatchers.Main) { !isSyncing.value }
                val parsedFrontpagesIsEmpty: Boolean = withContext(Dispatchers.Main) { frontpages.isEmpty() }

                // Important to skip this step if we're in the middle of a sync OR if we found frontpages on this instance
                if (parsedFrontpagesIsEmpty && isNotSyncing) try {
                    // A null map, either from a failed step or the GENERAL_ERROR fallback, leaves
                    // the map untouched.
                    syncFrontpageMap(SyncMode.OFFLINE).second?.also { newFrontpages ->
                        withContext(Dispatchers.Main) {
                            frontpages.putAll(newFrontpages)
                        }
                    }
                } catch (e: Exception) {
                    crashlytics.recordException(e)
                }
                // Runs after the try/catch, so the caller is resumed even when the offline sync
                // threw.
                cont.resume(withContext(Dispatchers.Main) { frontpages[id] })
            }
        }
    }


    /**
     * Article lists are not served by this repository; callers always get null.
     */
    override suspend fun fetchArticleList(id: String): ArticleListTemplate? {
        return null
    }

    override suspend fun fetchServicePage(id: String): ServicePage? = coroutineScope {
        return@coroutineScope ServicePageLambda(id)(this)
    }

    /**
     * currentFrontpageId becomes the session key, which picks the frontpage whose articles are
     * synced.
     */
    override suspend fun fetchFrontpageState(method: SyncMode, currentFrontpageId: String): SyncResult = coroutineScope {
        return@coroutineScope syncData(currentFrontpageId, method)
    }

    private suspend fun syncAll(syncMethod: SyncMode): Unit = coroutineScope {
        // The menu result is discarded; only the side effect of caching it matters here.
        updateMenu(syncMethod).let { }
    }

    /**
     * Before each sync, expired rows are purged from the database and the menu, which names the
     * frontpages to sync, is refreshed.
     */
    private suspend fun prepareSync(mode: SyncMode) {
        // The purge runs before the menu refresh, so the sync that follows starts from the
        // refreshed menu.
        BffService.clearRoomData()
        syncAll(mode)
    }

    /**
     * Returns Unit when articles were cached, null when getArticles gave no map, and rethrows
     * whatever getArticles threw.
     */
    private suspend fun syncArticlesFromFrontpage(mode: SyncMode, frontpageId: String?): Unit? =
        coroutineScope {
            suspendCoroutine<Unit?> { cont ->
                launch(Dispatchers.IO) {
                    SyncArticlesLambda(
                        repository = this@BFFRepository,
                        mode = mode,
                        continuation = cont,
                        frontpageId = frontpageId
                    )()
                }
            }
        }

    /**
     * Returns a deduplicated set of ids drawn from every zone. Only articles that open in the app
     * (openExternally() is false) are kept. A frontpage with no zones yields an empty set.
     */
    private fun collectArticleIds(frontpage: Frontpage) = frontpage.zones
        .asSequence()
        .mapNotNull { zone -> zone.FRAPIArticles }
        .flatten()
        .filter { frapiArticle -> !frapiArticle.openExternally() }
        .map { frapiArticle -> frapiArticle.id.toString() }
        .toSet()

	/**
	 * Resumes with Unit when a menu was stored or when getMenu threw, and with null when getMenu
	 * returned null.
	 */
	suspend fun updateMenu(method: SyncMode) = coroutineScope {
		suspendCoroutine<Unit?> { continuation ->
			launch(Dispatchers.IO) {
				
				val result = try {
					BffService.getMenu(method)?.let { menu: Menu ->
						withContext(Dispatchers.Main) {
							parsedMenuCache = menu
						}
					}
				} catch (e: Exception) {
					// Errors are swallowed; the caller is resumed either way
					Unit
				}
				continuation.resume(result)
				
			}
		}
	}

	/**
	 * A null sessionKey falls back to "frontpage". The trace is started here and stopped inside
	 * the attempt, and the caller suspends on the deferred until the attempt completes it.
	 */
	suspend fun syncData(sessionKey: String?, mode: SyncMode): SyncResult = coroutineScope {
		val result = CompletableDeferred<SyncResult>()
		launch {
			val key = sessionKey ?: "frontpage"
			val trace = getSyncTrace(mode)
			trace.start()
			// The attempt runs in the repository's own context; the result is only delivered once it completes.
			launch(scope + exceptionHandler + Dispatchers.IO) {
				result.complete(runSyncAttempt(mode, trace, key))
			}
		}
		result.await()
	}
	
	/**
	 * Example: a mode that requires network while offline returns NO_NET at once, without touching
	 * the token or the timed sync.
	 */
	private suspend fun CoroutineScope.runSyncAttempt(
		mode: SyncMode,
		trace: Trace,
		sessionKey: String
	): SyncResult {
		if (mode.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
			isSyncing.emit(false)
			val noNet = SyncResult.NO_NET
			trace.putAttribute("SYNC_RESULT", noNet.name)
			return noNet
		}
		val result = try {
			// Only non-OFFLINE modes report syncing, so observers do not show progress for
			// cache-only syncs.
			isSyncing.emit(mode != SyncMode.OFFLINE)
			// A FirebaseNetworkException from here maps to NO_NET below.
			AuthTokenHelper.getFirebaseIdToken()
			// The online check runs concurrently as a child of this scope; its outcome does not
			// feed the result.
			launch(Dispatchers.IO) {
				SyncOnlineCheckLambda(mode)()
			}
			// A timeout inside SyncTimedLambda throws a TimeoutCancellationException, which the
			// first catch turns into TIMEOUT.
			withContext(exceptionHandler) {
				SyncTimedLambda(this@BFFRepository, mode, sessionKey, trace)()
			}
		} catch (cancelled: CancellationException) {
			val timeout = SyncResult.TIMEOUT
			trace.putAttribute("SYNC_RESULT", timeout.name)
			JPLog.e(
				crashlytics,
				simpleName,
				cancelled
			)
			timeout
		} catch (netEx: FirebaseNetworkException) {
			val noNet = SyncResult.NO_NET
			trace.putAttribute("SYNC_RESULT", noNet.name)
			JPLog.e(
				crashlytics,
				simpleName,
				netEx
			)
			noNet
		} catch (ex: Exception) {
			val generalError = SyncResult.GENERAL_ERROR
			trace.putAttribute("SYNC_RESULT", generalError.name)
			JPLog.e(
				crashlytics,
				simpleName,
				ex
			)
			generalError
		} finally {
			// Stops the trace and clears isSyncing for success, timeout and error alike.
			trace.stop()
			isSyncing.emit(false)
		}
		return result
	}
	
	/**
	 * Yields GENERAL_ERROR with no map when no menu is cached yet, when the call returns null, or
	 * when it throws.
	 */
	private suspend fun syncFrontpageMap(
		mode: SyncMode
	): Pair<SyncResult, Map<String, Frontpage>?> {
		val pair =
			try {
				fetchParsedMenu()?.let { menu ->
					BffService.getFrontpage(menu, mode)
				}
			} catch (ex: Exception) {
				// Failures here are logged at debug level only and are not rethrown.
				JPLog.d(Firebase.crashlytics, simpleName, ex, "")
				null
			} ?: Pair(SyncResult.GENERAL_ERROR, null)
		return pair
	}
	
	/**
	 * Null until updateMenu has stored a menu.
	 */
	private suspend fun fetchParsedMenu(): Menu? {
		return withContext(Dispatchers.Main) {
			parsedMenuCache
		}
	}

    /**
     * Does nothing for OFFLINE mode or while disconnected; otherwise it requests the menu with
     * default arguments and drops the result.
     */
    private class SyncOnlineCheckLambda(private val mode: SyncMode) {
        suspend operator fun invoke() {
            if (mode == SyncMode.OFFLINE) return
            if (NetworkConnectivityMonitor.isConnected()) {
                BffService.getMenu()
            }
        }
    }

    /**
     * The whole body runs under mode.timeout, and because withTimeout waits for its children, the
     * background refresh and the job ads load count against the same limit.
     */
    private class SyncTimedLambda(
        private val repository: BFFRepository,
        private val mode: SyncMode,
        private val syncId: String?,
        private val trace: Trace
    ) {
        suspend operator fun invoke(): SyncResult = withTimeout(mode.timeout) {
            // Refresh the auxiliary data in the background while the sync runs
            launch(Dispatchers.Default) {
                repository.statusMessageHandler.updateStatusMessageText()
                repository.inAppUpdateManager.fetchUpdateInfo()
                repository.subscriptionMatrix.updateSubscriptionMatrixUrl()
            }
            repository.prepareSync(mode)
            // Frontpages are merged before the articles sync, because that step reads them back
            // from frontpages.
            val syncFrontpageMapResult: Pair<SyncResult, Map<String, Frontpage>?> = repository.syncFrontpageMap(mode)
            // The returned status comes from the frontpage step; the article step can only change
            // the outcome by throwing.
            val status = syncFrontpageMapResult.first
            syncFrontpageMapResult.second?.let { frontpages ->
                withContext(Dispatchers.Main) {
                    repository.frontpages.putAll(frontpages)
                }
            }
            launch(Dispatchers.IO) {
                // Replaces the job ads set as a whole rather than merging into it.
                repository.jobAds = repository.internalGetJobAds(mode).toSet()
            }
            withContext(Dispatchers.IO) {
                // Example: with syncId "frontpage", only articles of the frontpage stored under
                // that key are fetched; if that key is absent, an empty id set is sent.
                repository.syncArticlesFromFrontpage(mode, syncId)
            }
            trace.putAttribute("SYNC_RESULT", status.name)
            with(repository) {
                // Cleared after every completed sync, while the sync timestamp is recorded only
                // for non-OFFLINE modes.
                preferences.edit { putBoolean("firstTimeAppIsRun", false) }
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
        /**
         * Returns null when frontpageId is null or absent from the map.
         */
        private class FrontpageArticleIdsLambda(
            private val repository: BFFRepository,
            private val frontpageId: String?
        ) {
            suspend operator fun invoke(): Frontpage? {
                return frontpageId?.let { repository.frontpages[it] }
            }
        }

        /**
         * Every path ends in exactly one resumeWith; if getArticles throws, the continuation is
         * resumed with that exception.
         */
        suspend operator fun invoke() {
            // The frontpage map is read on Main, so lookups see the same thread as other access to
            // frontpages.
            val frontpage = withContext(Dispatchers.Main) {
                FrontpageArticleIdsLambda(repository, frontpageId).invoke()
            }
            // A missing frontpage still reaches getArticles, with an empty id set.
            val articleIds: Set<String> = frontpage?.let { repository.collectArticleIds(it) } ?: emptySet<String>()
            val result = try {
                BffService.getArticles(articleIds, mode).second
            } catch (e: Exception) {
                continuation.resumeWith(Result.failure(e))
                return
            }
            // Only a non-null result is merged into the article cache; existing entries with the
            // same ids are replaced.
            continuation.resumeWith(Result.success(if (result != null) {
                repository.getArticleCache().putAll(result)
                Unit
            } else {
                null
            }))
        }
    }

    private class ServicePageLambda(private val id: String) {
        /**
         * Suspends until ServicePageFetchLambda resumes the continuation, with the fetch launched
         * on IO in the caller's scope.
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
            val serviceId = id.extractAnyServiceId()
            // An id without an extractable service id resolves to null, and the service is never
            // called.
            val page: ServicePage? = if (serviceId != null) {
                try {
                    BffService.getServicePage(serviceId)
                } catch (e: Exception) {
                    // Errors from the service reach the caller as an exception from
                    // fetchServicePage.
                    continuation.resumeWith(Result.failure(e))
                    return
                }
            } else {
                null
            }
            continuation.resumeWith(Result.success(page))
        }
    }
}
