/*
 * Serves frontpages from an in-memory map that is filled once from an offline sync when the map is
 * empty and no sync is running. Service pages, frontpage state and the map sync are delegated to
 * helper objects. The map and the syncing flag are read and written on the main dispatcher, while
 * sync work is launched on the IO dispatcher. Callers suspend on a continuation until that
 * launched work resumes it.
 */
package app.network.bff

import app.config.InAppUpdateManager
import app.config.StatusMessageHandler
import app.config.SubscriptionMatrix
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BFFRepository(
    private val inAppUpdateManager: InAppUpdateManager,
    private val statusMessageHandler: StatusMessageHandler,
    private val subscriptionMatrix: SubscriptionMatrix
) : CommonRepository() {

    /**
     * Keyed by frontpage id and written only through putAll on the main dispatcher.
     */
    private var frontpages: MutableMap<String, Frontpage> = mutableMapOf()

    override suspend fun getFrontpage(id: String): Frontpage? = coroutineScope {
        // The caller suspends here until the IO job resumes it with frontpages[id], or null when
        // the id is absent.
        return@coroutineScope suspendCoroutine { cont ->
            launch(Dispatchers.IO) {
                // Both checks run on Main, the same dispatcher the map writes use.
                val isNotSyncing: Boolean = withContext(Dispatchers.Main) { !syncing.value }
                val parsedFrontpagesIsEmpty: Boolean = withContext(Dispatchers.Main) { frontpages.isEmpty() }

                // Important to skip this step if we're in the middle of a sync OR if we found frontpages on this instance
                if (parsedFrontpagesIsEmpty && isNotSyncing) try {
                    // A null second element leaves the map unchanged, and lookup proceeds.
                    syncFrontpageMap(SyncMode.OFFLINE).second?.also { newFrontpages ->
                        withContext(Dispatchers.Main) {
                            frontpages.putAll(newFrontpages)
                        }
                    }
                } catch (e: Exception) {
                    // The exception is not rethrown, so the lookup below still runs and resumes
                    // the caller, usually with null.
                    firebaseCrashlytics.recordException(e)
                }
                cont.resume(withContext(Dispatchers.Main) { frontpages[id] })
            }
        }
    }


    override suspend fun fetchArticleList(id: String): ArticleListTemplate? {
        return null
    }

    override suspend fun fetchServicePage(id: String): ServicePage? = coroutineScope {
        // The helper is built for the id and then invoked with the current coroutine scope.
        return@coroutineScope ServicePageLambda(id)(this)
    }

    override suspend fun fetchFrontpageState(method: SyncMode, currentFrontpageId: String): SyncResult = coroutineScope {
        return@coroutineScope SyncDataCoroutine(
            frontpageId = currentFrontpageId,
            repository = this@BFFRepository,
            syncMethod = method
        )
    }

    private suspend fun syncAll(syncMethod: SyncMode): Unit = coroutineScope {
        UpdateMenuCoroutine(syncMethod, this@BFFRepository)
    }

    /**
     * The continuation is handed to FrontpageMapSync as c, so this call returns only when that
     * helper resumes it.
     */
    private suspend fun syncFrontpageMap(mode: SyncMode): Pair<SyncResult, Map<String, Frontpage>?> =
        coroutineScope {
            return@coroutineScope suspendCoroutine { cont ->
                launch(Dispatchers.IO) {
                    FrontpageMapSync(
                        repository = this@BFFRepository,
                        c = cont,
                        syncMode = mode
                    )
                }
            }
        }

    private suspend fun syncArticlesFromFrontpage(mode: SyncMode, frontpageId: String): Unit =
        coroutineScope {
            // As with syncFrontpageMap, completion depends on SyncArticlesLambda resuming cont.
            suspendCoroutine<Unit> { cont ->
                launch(Dispatchers.IO) {
                    SyncArticlesLambda(
                        repository = this@BFFRepository,
                        mode = mode,
                        cont = cont,
                        frontpageId = frontpageId
                    )
                }
            }
        }

    /**
     * Returns a deduplicated set of ids drawn from every zone. Only articles that open in the app
     * (openExternally() is false) are kept. A frontpage with no zones yields an empty set.
     */
    private fun collectArticleIds(frontpage: Frontpage) = frontpage.zones
        .asSequence()
        .map { zone -> zone.frapiArticles }
        .flatten()
        .filter { frapiArticle -> !frapiArticle.openExternally() }
        .map { frapiArticle -> frapiArticle.id.toString() }
        .toSet()
}
