/*
 * Decides when cached data has gone stale across background and resume cycles, and loads articles
 * and job ads through BffService with an in-memory article cache. attachActivity and
 * detachActivity record resume and background times, then isWithinSyncWindow compares them with a
 * stored sync timestamp against a 300000 ms (five minute) window and raises moreResultsFlag on an
 * attached ArticleListActivity once it is exceeded. Fetch methods hand results to callers through
 * suspendCoroutine around launched IO work, touching the article cache and job ad set on the Main
 * dispatcher. Menu updates reach a weakly held listener through parsedMenuCache.
 */
package app.network.bff

import android.app.Activity
import android.content.SharedPreferences
import config.AppConfig
import app.dns.NetworkConnectivityMonitor
import app.menu.MenuChangedListener
import network.bff.BffService
import app.ui.extractArticleIdOrFallback
import dk.jp.android.entities.capi.article.toFrapiArticle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.stream.Collectors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CommonRepository: BFFRepositoryContract {

    /**
     * Start of the current freshness window; null until detachActivity or clearCache sets it, and
     * while null every window check reports fresh.
     */
    private var backgroundedAt: Long? = null
    /**
     * Set on every attachActivity; used as the window end unless a background period is pending.
     */
    private var lastResumedAt: Long? = null
    /**
     * True from detach or clearCache until the next window check, which then measures up to the
     * current time instead of lastResumedAt.
     */
    private var backgrounded = false
    val simpleName: String = javaClass.simpleName

    // region ====== Sync state ======
    //
    val isSyncing = MutableStateFlow(false)
    /**
     * Job ads held in memory by getJobAds; an empty set makes the next getJobAds load from offline
     * data.
     */
    var jobAds: Set<JobAd> = mutableSetOf()
    //
    // endregion

    private val cacheTimeout: Long = 300000L
    /**
     * Held weakly so the repository does not keep the listener alive; once cleared, menu changes
     * notify nobody.
     */
    private var menuListenerReference: WeakReference<MenuChangedListener?> = WeakReference(null)
    val crashlytics: FirebaseCrashlytics = Firebase.crashlytics
    val scope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Logs failures of coroutines launched with this handler instead of letting them propagate.
     */
    val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        JPLog.d(crashlytics, simpleName, exception, "sync failed: ")
    }
    /**
     * Keyed by the id returned from extractArticleIdOrFallback, not the raw id passed to
     * fetchArticle.
     */
    private val currentArticleCache = ConcurrentHashMap<String, Article>()

    // Notifies the bound listener whenever the menu changes
    open var parsedMenuCache: Menu? by Delegates.observable<Menu?>(null) { _, _, newValue ->
        menuListenerReference.get()?.onMenuChanged(newValue)
    }

    /**
     * Looked up from the application on each access rather than cached.
     */
    val preferences: SharedPreferences
        get() = JpApplication.getInstanceOrCreate().defaultSharedPreferences

    /**
     * Returns true while data counts as fresh. Example: backgroundedAt is t, then detach happens
     * at t+200000 with no newer stored sync, so 200000 < 300000 gives true; at t+400000 it gives
     * false and the window restarts from that moment.
     */
    private fun isWithinSyncWindow(cacheTimeoutMs: Long): Boolean {
        // Check if a sync is in progress
        if (isSyncing.value) {
            return true
        }

        // Ensure that the timestamps are set
        val resumedAt = lastResumedAt ?: return true
        val enteredBackgroundAt = backgroundedAt ?: return true

        // Check if the sync timestamp is within the timeout window
        val adjustedResumedAt = if (backgrounded) {
            // Cleared so only the first check after backgrounding uses the current time.
            backgrounded = false
            System.currentTimeMillis()
        } else {
            resumedAt
        }

        // A sync recorded after the window start pushes the end forward.
        val lastSyncTimestamp = maxOf(adjustedResumedAt, preferences.getLong("SYNC_TIMESTAMP", 0))

        if (lastSyncTimestamp - enteredBackgroundAt < cacheTimeoutMs) {
            return true
        } else {
            val now = System.currentTimeMillis()
            // Written synchronously so detachActivity reads this new window start back from
            // preferences.
            preferences.edit()
                .putLong("ENTERED_BACKGROUND", now)
                .commit()
            backgroundedAt = now
            return false
        }
    }

    /**
     * isWithinSyncWindow takes the later of this stored time and the resume time.
     */
    fun recordSyncTimestamp() {
        preferences.edit().putLong("SYNC_TIMESTAMP", System.currentTimeMillis()).apply()
    }

    /**
     * Runs the window check on every resume; outside the window only an ArticleListActivity is
     * flagged.
     */
    override fun attachActivity(activityReference: WeakReference<Activity>) {
        lastResumedAt = System.currentTimeMillis()
        backgrounded = false
        // When outside the sync window, the attached ArticleListActivity is flagged through
        // moreResultsFlag. Other activity types are ignored.
        if (!isWithinSyncWindow(cacheTimeout)) {
            val activity = activityReference.get() as? ArticleListActivity
            activity?.moreResultsFlag?.set(true)
        }
    }

    override fun detachActivity(activityReference: WeakReference<Activity>) {
        // Falls back to the current time when no window start has been stored yet.
        backgroundedAt = preferences.getLong("ENTERED_BACKGROUND", System.currentTimeMillis())
        backgrounded = true
        // Reuses the attach logic so the window check runs with backgrounded set, measuring from
        // the stored start to now.
        attachActivity(activityReference)
    }

    /**
     * Restarts the freshness window at the current moment, both in memory and in preferences.
     */
    override fun clearCache() {
        val now = System.currentTimeMillis()
        backgroundedAt = now
        preferences
            .edit()
            .putLong("ENTERED_BACKGROUND", now)
            .apply()
        backgrounded = true
    }

    override fun getArticleCache(): ConcurrentHashMap<String, Article> {
        return currentArticleCache
    }

    /**
     * Each id gets its own IO coroutine collected through a parallel stream, then all are awaited
     * together; articles that come back null are dropped, and an empty id set gives an empty list.
     */
    override suspend fun fetchArticles(
        ids: Set<Int>,
        method: SyncMode,
    ): List<FRAPIArticle> = coroutineScope {
        suspendCoroutine<List<FRAPIArticle>> { continuation ->
            launch(Dispatchers.IO) {
                // Load every article in parallel and convert it to a front page article
                val result = ids.parallelStream().map { id ->
                    val articlesAsync = async(Dispatchers.IO) {
                        fetchArticle(id.toString(), method)?.toFrapiArticle()
                    }
                    articlesAsync.start()
                    articlesAsync
                }.collect(Collectors.toList())
                continuation.resume(result.awaitAll().filterNotNull())
            }
        }
    }

    /**
     * When AppConfig.syncJobAds is off, returns an empty set without calling the service; service
     * exceptions reach the caller through resumeWithException.
     */
    suspend fun internalGetJobAds(method: SyncMode): Set<JobAd> = coroutineScope {
        suspendCoroutine<Set<JobAd>> { continuation ->
            launch(Dispatchers.IO) {
                val jobAds = try {
                    when {
                        AppConfig.syncJobAds -> BffService.getJobAds(method)
                        else -> null
                    }
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                    return@launch
                }
                continuation.resume(jobAds?.toSet() ?: emptySet())
            }
        }
    }

    /**
     * Loads offline job ads only when none are held and no sync is running; otherwise returns the
     * held set, and on any failure logs it and returns the held set.
     */
    override suspend fun getJobAds(): Set<JobAd> = coroutineScope {
        suspendCoroutine<Set<JobAd>> { continuation ->
            launch(scope + exceptionHandler + Dispatchers.IO) {
                try {
                    // State is read on Main, the same dispatcher that writes jobAds here.
                    val isNotSyncing = withContext(Dispatchers.Main) { !isSyncing.value }
                    val parsedJobAdsCacheIsEmpty = withContext(Dispatchers.Main) { jobAds.isEmpty() }
                    val result = when {
                        parsedJobAdsCacheIsEmpty && isNotSyncing ->
                            internalGetJobAds(SyncMode.OFFLINE).toMutableSet().also {
                                withContext(Dispatchers.Main) { jobAds = it }
                            }
                        else -> withContext(Dispatchers.Main) { jobAds }
                    }
                    continuation.resume(result)
                } catch (e: Exception) {
                    JPLog.d(crashlytics, simpleName, e, "sync failed: ")
                    continuation.resume(jobAds)
                }
            }
        }
    }

    override fun observeLoading(): StateFlow<Boolean> = isSyncing

    /**
     * Replaces any previously bound listener.
     */
    override fun bindPresenter(menuChangedListenerReference: WeakReference<MenuChangedListener?>) {
        menuListenerReference = menuChangedListenerReference
    }

    /**
     * OFFLINE answers from the cache only, OFFLINE_WITH_FALLBACK uses the cache if it has the
     * article, and every other mode goes to the network first.
     */
    override suspend fun fetchArticle(
        id: String,
        method: SyncMode,
    ): Article? = coroutineScope {
        suspendCoroutine<Article?> { continuation ->
            launch(Dispatchers.IO) {
                // Ids that cannot be resolved return null without touching cache or network.
                val articleId: String? = id.extractArticleIdOrFallback(true)
                if (articleId == null) {
                    continuation.resume(null)
                    return@launch
                }
                // Get cached article if necessary
                val cachedArticleAsync = async(Dispatchers.Main) { getArticleCache()[articleId] }
                cachedArticleAsync.start()
                val useCache = when (method) {
                    SyncMode.OFFLINE -> true
                    SyncMode.OFFLINE_WITH_FALLBACK -> cachedArticleAsync.await() != null
                    else -> false
                }
                if (useCache) {
                    continuation.resume(cachedArticleAsync.await())
                    return@launch
                }
                // Try to fetch the article
                val article: Article? = try {
                    // The second element of the result is a map keyed by article id; a missing
                    // entry yields null.
                    BffService.getArticles(setOf(articleId), method).second?.get(articleId)
                } catch (e: Exception) {
                    JPLog.d(crashlytics, simpleName, e, "article fetch failed: ")
                    null
                }?.also {
                    // Add the article to the cache
                    withContext(Dispatchers.Main) { getArticleCache()[articleId] = it }
                }

                // Example: ONLINE_WITH_FALLBACK with a failed request and a cached copy returns
                // the cached copy; ONLINE in the same case returns null.
                continuation.resume(
                    when {
                        article != null -> article
                        method == SyncMode.ONLINE -> null
                        else -> cachedArticleAsync.await()
                    }
                )
            }
        }
    }

    /**
     * Only creates the named trace on Main; starting and stopping it is left to the caller.
     */
    suspend fun getSyncTrace(method: SyncMode): Trace = coroutineScope {
        suspendCoroutine<Trace> { continuation ->
            launch(Dispatchers.Main) {
                val firebasePerformance = FirebasePerformance.getInstance()
                val trace = when {
                    // The offline name applies only to ONLINE_WITH_FALLBACK; other modes without a
                    // connection still get FIRST or STANDARD.
                    method == SyncMode.ONLINE_WITH_FALLBACK && !NetworkConnectivityMonitor.isConnected() -> {
                        // Device is not connected to the internet
                        firebasePerformance.newTrace("SYNC_TRACE_CACHED")
                    }
                    method == SyncMode.INITIAL -> firebasePerformance.newTrace("SYNC_TRACE_FIRST")
                    else -> firebasePerformance.newTrace("SYNC_TRACE_STANDARD")
                }
                continuation.resume(trace)
            }
        }
    }
}
