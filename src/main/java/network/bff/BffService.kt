/*
 * Fetches articles, frontpages, the menu, job ads, service pages, search results, gift data and
 * reading-list state from backend HTTP endpoints, and keeps JSON copies in a Room database so they
 * can be read back without a network. Most public suspend functions open a coroutineScope and hand
 * off to a helper. Many helpers launch a child coroutine on Dispatchers.IO or Default and bridge
 * its result back to the caller through suspendCoroutine, resuming once when the work ends. A
 * SyncMode chooses the stored copy, the network, or one of them with the other as fallback, and
 * fetched objects are stored through the save extension functions. The shown JSON encoding and
 * decoding use the Json of the shared cacheProvider, and failures are logged with JPLog to an
 * optional Crashlytics instance, usually becoming a null result or a failure status rather than an
 * exception.
 */
package network.bff

import app.readinglist.ClearResult
import app.cache.CacheProvider
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import app.cache.MenuEntity
import app.dao.BaseDao
import app.dns.NetworkConnectivityMonitor
import app.dns.addOkHttpHeaderIfValid
import app.ui.extractArticleIdOrFallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.searchResults.SearchResults
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import app.cache.ArticleEntity
import app.cache.ArticleLastModifiedEntity
import app.cache.FrontpageEntity
import app.status.DataStatus
import app.network.bff.SyncMode
import app.network.bff.SyncResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Facilitates communication with the BFF
 */
object BffService {

    /**
     * Log tag passed to the JPLog calls below, directly or through a local copy.
     */
    internal val TAG: String = BffService::class.java.simpleName

    /**
     * Taken from the application singleton once, when this object is first used. Its Json, held by
     * the provider itself or by a CacheProviderWrapper's inner provider, is the codec for the
     * stored and fetched JSON handled here. Any other provider kind makes the shown decode and
     * encode paths fail with IllegalArgumentException.
     */
    internal val cacheProvider: CacheProvider = JpApplication.getInstanceOrCreate().getSerializer()

    /**
     * Resolved once; any exception from Firebase.crashlytics leaves it null. Every use in this
     * object goes through ?., sits behind a null check, or hands the possibly null value to JPLog.
     */
    private val crashlytics: FirebaseCrashlytics? = try {
        Firebase.crashlytics
    } catch (e: Exception) {
        null
    }

    /**
     * The receiver is the set of article ids. The lookup runs inside a fresh coroutineScope, which
     * does not return until every child coroutine started in it has finished.
     */
    suspend fun Set<String>.getArticleSummaries(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, ArticleEntity> {
        return coroutineScope {
            getArticleEntitiesRoomCoroutine(jpRoomDatabase, this@getArticleSummaries)
        }
    }

    /**
     * downloadArticleMap reads the stored lastModified through this, using the default app
     * database. A null value is treated there like an id with no stored copy.
     */
    suspend fun Set<String>.getArticleDetails(
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Map<String, ArticleLastModifiedEntity?> {
        return coroutineScope {
            getArticleLastModifiedRoomCoroutine(jpRoomDatabase, this@getArticleDetails)
        }
    }

     /**
      * Public entry for loading articles by id; it behaves exactly like getArticleMap, including
      * its id cleaning and SyncMode handling.
      */
     suspend fun getArticles(
        articleIds: Set<String>,
        syncMethod: SyncMode
    ): Pair<SyncResult, Map<String, Article>?> = coroutineScope {
        getArticleMap(articleIds, syncMethod)
    }

    suspend fun Set<String>.getArticlesFromRoom(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, Article>? {
        return coroutineScope {
            getArticlesFromRoom(this@getArticlesFromRoom, jpRoomDatabase)
        }
    }

    /**
     * getArticleMap uses this for OFFLINE reads and to fill ids that an ONLINE fetch did not
     * return. Called with no argument, it reads the app database from getDatabase().
     */
    suspend fun Set<String>.getArticlesFromCache(
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Map<String, Article>? {
        return coroutineScope {
            getArticlesFromRoomOrNull(this@getArticlesFromCache, jpRoomDatabase)
        }
    }

    /**
     * Looked up anew on each call. The default arguments that use it are evaluated per invocation,
     * so every call without an explicit database comes through here.
     */
    fun getDatabase(): JPRoomDatabase? {
        return JPRoomDatabase.getDatabase(JpApplication.getInstanceOrCreate().applicationContext)
    }

    /**
     * The receiver is one article id. getFrontpageMapFromRoom calls this per id and decodes the
     * returned entity's frontpageJson, skipping ids for which this gives null.
     */
    suspend fun String.getArticleStatus(jpRoomDatabase: JPRoomDatabase?): FrontpageEntity? {
        return coroutineScope {
            getFrontpageEntityFromRoom(jpRoomDatabase, this@getArticleStatus)
        }
    }

    /**
     * Everything after building FrontpageMapLoader from the menu, mode and database happens in its
     * load, run with the loader as receiver inside a new scope.
     */
    suspend fun getFrontpage(
        menu: Menu,
        syncMethod: SyncMode,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Pair<SyncResult, Map<String, Frontpage>?> {
        return coroutineScope {
            with(FrontpageMapLoader(menu, syncMethod, jpRoomDatabase)) { load() }
        }
    }

    suspend fun Set<String>.getFrontpagesFromRoom(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, Frontpage>? {
        return coroutineScope {
            getFrontpageMapFromRoom(this@getFrontpagesFromRoom, jpRoomDatabase)
        }
    }

    /**
     * Unlike getFrontpagesFromRoom, this goes through getFrontpageMapFromRoomOrNull. That function
     * answers an empty set with an empty map without touching the database, and turns any
     * exception into null.
     */
    suspend fun Set<String>.getFrontpagesFromCache(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, Frontpage>? {
        return coroutineScope { getFrontpageMapFromRoomOrNull(this@getFrontpagesFromCache, jpRoomDatabase) }
    }

    /**
     * The connectivity, body and response-code checks all live in getGiftedContentCreated below.
     */
    suspend fun createGiftedContent(
        accessManagementRequestBody: RequestBody?,
        articleId: Int
    ): Pair<DataStatus, GiftedContentCreated?> {
        return coroutineScope {
            getGiftedContentCreated(accessManagementRequestBody, articleId)
        }
    }

    /**
     * Defaults to ONLINE_WITH_FALLBACK. getJobAdsScope calls back into this function with OFFLINE
     * and ONLINE to build the two fallback modes, so only those two plain modes reach the store or
     * the network.
     */
    suspend fun getJobAds(
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): List<JobAd>?  {
        return coroutineScope {
            getJobAdsScope(syncMethod, jpRoomDatabase)
        }
    }

    suspend fun loadJobAdsFromRoom(jpRoomDatabase: JPRoomDatabase?): List<JobAd>? {
        return coroutineScope {
            getJobAdsFromRoomScope(jpRoomDatabase)
        }
    }

    /**
     * getJobAdsFromRoomOrNullScope calls loadJobAdsFromRoom and turns any exception it throws into
     * null. getJobAdsScope uses this for OFFLINE.
     */
    suspend fun loadJobAdsFromCache(jpRoomDatabase: JPRoomDatabase?): List<JobAd>? {
        return coroutineScope {
            getJobAdsFromRoomOrNullScope(jpRoomDatabase)
        }
    }

    /**
     * Same default and recursion as getJobAds: getMenuScope calls back here with OFFLINE and
     * ONLINE for the fallback modes.
     */
    suspend fun getMenu(
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Menu? {
        return coroutineScope {
            getMenuScope(syncMethod, jpRoomDatabase)
        }
    }

    suspend fun loadMenuFromRoom(jpRoomDatabase: JPRoomDatabase?): Menu? {
        return coroutineScope {
            getMenuFromRoomScope(jpRoomDatabase)
        }
    }

    /**
     * Used by getMenuScope for OFFLINE. getMenuFromRoomOrNullScope turns any exception from
     * loadMenuFromRoom into null.
     */
    suspend fun loadMenuFromCache(jpRoomDatabase: JPRoomDatabase?): Menu? {
        return coroutineScope {
            getMenuFromRoomOrNullScope(jpRoomDatabase)
        }
    }

    /**
     * Hands mode, database, request body and offset, in that order, to the other getReadingList.
     * The defaults are ONLINE_WITH_FALLBACK and the app database.
     */
    suspend fun getReadingList(
        accessManagementRequestBody: RequestBody,
        offset: Int,
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): ReadingListWithOffset? {
        return coroutineScope {
            getReadingList(syncMethod, jpRoomDatabase, accessManagementRequestBody, offset)
        }
    }

    /**
     * Reads the stored reading-list JSON and decodes it. The result is null when the database is
     * null, no row or JSON is stored, the JSON is blank or undecodable, or the cache provider has
     * no Json.
     */
    suspend fun getReadingListFromRoom(jpRoomDatabase: JPRoomDatabase?): ReadingListWithOffset? {
        return coroutineScope {
            // A child coroutine does the read and resumes this suspended call with its result. The
            // resume at the end follows both catch blocks, so the caller is resumed once with null
            // on any caught failure.
            suspendCoroutine<ReadingListWithOffset?> { continuation ->
                launch {
                    var readingList: ReadingListWithOffset? = null
                    if (jpRoomDatabase != null) {
                        try {
                            val sp = cacheProvider
                            val config = jpRoomDatabase.readingListDao().get()
                            val articlesJson = config?.readingListJson
                            val tag = TAG
                            val crashlytics = getCrashlytics()
                            // Only a provider with its own Json, or a wrapper whose inner provider
                            // has one, can decode. Any other kind throws IllegalArgumentException,
                            // which the outer catch logs, leaving readingList null.
                            val client = when (sp) {
                                is CacheProviderWithClient -> {
                                    sp.json
                                }
                                is CacheProviderWrapper -> {
                                    val inner = sp.inner
                                    when (inner) {
                                        is CacheProviderWithClient -> inner.json
                                        else -> throw IllegalArgumentException()
                                    }
                                }
                                else -> throw IllegalArgumentException()
                            }
                            // Blank or undecodable stored JSON yields no reading list
                            readingList = if (!articlesJson.isNullOrBlank()) {
                                try {
                                    client.decodeFromString<ReadingListWithOffset>(articlesJson)
                                } catch (e: Exception) {
                                    JPLog.d(crashlytics, tag, e, "")
                                    null
                                }
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            JPLog.d(getCrashlytics(), TAG, e, "")
                        }
                    }
                    continuation.resume(readingList)
                }
            }
        }
    }

    /**
     * getReadingListFromRoomOrNull runs getReadingListFromRoom on Dispatchers.IO and maps any
     * exception to null.
     */
    suspend fun loadReadingListFromCache(jpRoomDatabase: JPRoomDatabase?): ReadingListWithOffset? {
        return coroutineScope {
            getReadingListFromRoomOrNull(jpRoomDatabase)
        }
    }

    /**
     * Unlike the job ads, menu and reading-list entry points, the default mode here is
     * OFFLINE_WITH_FALLBACK. The work is done by GetServicePageCoroutine, run in this scope.
     */
    suspend fun getServicePage(servicePageId: String, syncMethod: SyncMode = SyncMode.OFFLINE_WITH_FALLBACK): ServicePage? {
        return coroutineScope {
            GetServicePageCoroutine(servicePageId, syncMethod).run(this)
        }
    }

    suspend fun loadServicePageFromAPI(servicePageId: String, jpRoomDatabase: JPRoomDatabase?): ServicePage? {
        return coroutineScope {
            GetServicePageFromRoomCoroutine(servicePageId, jpRoomDatabase).run(this)
        }
    }

    /**
     * Defaults to the app database; the read itself is done by getServicePageScope.
     */
    suspend fun loadServicePageFromRoom(servicePageId: String, jpRoomDatabase: JPRoomDatabase? = getDatabase()): ServicePage? {
        return coroutineScope {
            getServicePageScope(servicePageId, jpRoomDatabase)
        }
    }

    /**
     * Inside coroutineScope, plain this is the CoroutineScope while this@getServicePages is the
     * receiver list of ids. Both are passed to getServicePagesFromRoomCoroutine, together with the
     * database.
     */
    suspend fun List<String>.getServicePages(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, ServicePage> {
        return coroutineScope {
            getServicePagesFromRoomCoroutine(this, jpRoomDatabase, this@getServicePages)
        }
    }

    /**
     * downloadArticleMap calls this with each freshly decoded article map and the default app
     * database, so fetched articles are written back through here.
     */
    suspend fun Map<String, Article>.saveArticles(
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ) {
        return coroutineScope {
            insertArticlesInRoomCoroutine(this, this@saveArticles, jpRoomDatabase)
        }
    }

    suspend fun Map<String, Frontpage>.saveFrontpages(jpRoomDatabase: JPRoomDatabase?) {
        return coroutineScope {
            insertFrontpageMapRoomCoroutine(this@saveFrontpages, jpRoomDatabase)
        }
    }

    /**
     * The Job comes from insertReadingListRoomCoroutine. Because coroutineScope waits for all of
     * its children, any job launched as a child of this scope has already finished when it is
     * returned.
     */
    suspend fun setArticleInReadingList(
        articleId: String,
        isInReadingList: Boolean,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Job {
        return coroutineScope {
            insertReadingListRoomCoroutine(articleId, isInReadingList, jpRoomDatabase)
        }
    }

    suspend fun List<JobAd>.saveJobAds(jpRoomDatabase: JPRoomDatabase?) {
        return coroutineScope {
            insertJobAdsInRoom(this@saveJobAds, jpRoomDatabase)
        }
    }

    suspend fun Menu.saveMenu(jpRoomDatabase: JPRoomDatabase?) {
        return coroutineScope {
            insertMenuInRoom(this@saveMenu, jpRoomDatabase)

        }
    }

    suspend fun ReadingListWithOffset.saveReadingList(jpRoomDatabase: JPRoomDatabase?): Job {
        return coroutineScope {
               insertReadingListInRoom(this@saveReadingList, jpRoomDatabase)
        }
    }

    suspend fun ServicePage.saveServicePage(
        servicePageId: String,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ) {
       return coroutineScope {
            insertServicePagesInRoom(jpRoomDatabase, this@saveServicePage, servicePageId)
        }
    }

    /**
     * AddToReadingListCoroutine, built from the article id and request body, runs in this scope
     * and yields the ClearResult.
     */
    suspend fun getAccessStatus(accessManagementRequestBody: RequestBody, articleId: Int): ClearResult {
        return coroutineScope {
            AddToReadingListCoroutine(articleId, accessManagementRequestBody).run(this)
        }
    }

    /**
     * loadReadingListStatus receives the mode, id and body; the default mode is
     * ONLINE_WITH_FALLBACK.
     */
    suspend fun getAccessStatusWithSync(
        accessManagementRequestBody: RequestBody,
        articleId: Int,
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK
    ): ClearResult {
        return coroutineScope {
            loadReadingListStatus(syncMethod, articleId, accessManagementRequestBody)
        }
    }

    /**
     * getObjectOrNullFromHttpUrl, both gift requests and removeArticleFromReadingList send their
     * requests through here. Each treats a null result as a failure or as no data. The call itself
     * is made by callFromHttpUrlScope with the builder, URL and method.
     */
    suspend fun executeRequest(
        baseUrl: HttpUrl,
        builder: Request.Builder,
        requestMethod: RequestMethod
    ): ResponseData? {
        return coroutineScope {
            callFromHttpUrlScope(builder, baseUrl, requestMethod)
        }
    }

    /**
     * clearReadingListCoroutine receives this scope, the optional body and the database; the
     * default database is the app one.
     */
    suspend fun getAccessStatusFromRoom(
        accessManagementRequestBody: RequestBody?,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): ClearResult {
        return coroutineScope {
            clearReadingListCoroutine(this, accessManagementRequestBody, jpRoomDatabase)
        }
    }

    /**
     * The Deferred comes from ReadingListCheckAsync's isArticleInReadingListAsync, run with the
     * check object as receiver.
     */
    suspend fun isArticleSaved(articleId: String, jpRoomDatabase: JPRoomDatabase?): Deferred<Boolean?> {
            return coroutineScope {
            with(ReadingListCheckAsync(jpRoomDatabase, articleId)) { isArticleInReadingListAsync() }
            }
    }

    /**
     * isArticleInReadingListFromRoomOrNullAsync awaits isArticleSaved and turns any exception into
     * a null flag.
     */
    suspend fun isArticleInReadingList(
        articleId: String,
        jpRoomDatabase: JPRoomDatabase?
    ): Deferred<Boolean?> {
            return coroutineScope {
            isArticleInReadingListFromRoomOrNullAsync(articleId, jpRoomDatabase)
            }
    }

    /**
     * The stored reading-list flag of an article; a null database means the app's own database.
     */
    suspend fun getStoredReadingListStatus(articleId: String, jpRoomDatabase: JPRoomDatabase?): Deferred<Boolean?> =
        isArticleInReadingList(articleId, jpRoomDatabase ?: getDatabase())

    /**
     * Stored data is cleared through deleteExpiredCoroutine; with no argument the app database is
     * used.
     */
    suspend fun clearRoomData(jpRoomDatabase: JPRoomDatabase? = getDatabase()) {
        coroutineScope {
            deleteExpiredCoroutine(jpRoomDatabase)
        }
    }

    /**
     * Sends a DELETE through removeArticleFromReadingList, where the response code is mapped to
     * REMOVED, UNAUTHORIZED or FAILED.
     */
    suspend fun getAccessStatusRemote(accessManagementRequestBody: RequestBody?, articleId: Int): ClearResult {
        return coroutineScope {
            removeArticleFromReadingList(articleId, accessManagementRequestBody)
        }
    }

    /**
     * A null query is sent as an empty string. isQueryFromNextString selects the branch in
     * resultsForSearchQuery that uses the query as a ready-made encoded query string.
     */
    suspend fun searchArticles(
        query: String?,
        isQueryFromNextString: Boolean = false
    ): SearchResults? {
       return coroutineScope {  resultsForSearchQuery(isQueryFromNextString, query.orEmpty())   }
    }

    /**
     * now is milliseconds since the epoch from System.currentTimeMillis(), unless a caller passes
     * a fixed time. deleteExpiredEntriesCoroutine receives this scope, the DAO and that time.
     */
    suspend fun deleteExpired(
        deleteExpiredDao: BaseDao,
        now: Long = System.currentTimeMillis()
    ): Job {
        return coroutineScope {
            deleteExpiredEntriesCoroutine(this, deleteExpiredDao, now)
        }
    }

    /**
     * Resolves article ids to articles for the given SyncMode and reports where they came from.
     * The fallback modes call this function again with OFFLINE or ONLINE, then fill the ids the
     * first source lacked from the other source, so a result can mix stored and downloaded
     * articles.
     */
    suspend fun getArticleMap(
        articleIds: Set<String>,
        syncMode: SyncMode
    ): Pair<SyncResult, Map<String, Article>?> = coroutineScope {

        // The work runs in a child coroutine on Dispatchers.Default and resumes this call once
        // with the chosen pair.
        suspendCoroutine<Pair<SyncResult, Map<String, Article>?>> { continuation ->
            launch(Dispatchers.Default) {
                // Each id is normalised by extractArticleIdOrFallback, with redirect URLs
                // included. Ids it maps to null are dropped and duplicates collapse in the set, so
                // the cleaned set can be smaller than articleIds.
                val cleanedIds =
                    articleIds.mapNotNull { it.extractArticleIdOrFallback(includeRedirectUrl = true) }
                        .toSet()

                // OFFLINE reads only the store. ONLINE, INITIAL and any other mode reach the else
                // branch and download every cleaned id.
                val articleMap: Pair<SyncResult, Map<String, Article>?> = when (syncMode) {
                    // A stored map, even an empty one, is reported as CACHE; only a null map from
                    // the store gives OK with a null map.
                    SyncMode.OFFLINE -> cleanedIds.getArticlesFromCache()?.let { Pair(SyncResult.CACHE, it) }
                        ?: Pair(SyncResult.OK, null)

                    // Store first, network for the rest. Example: ids a, b and c, with a and b
                    // stored, give found [a, b] and missing [c]; only c is downloaded and the two
                    // maps are merged.
                    SyncMode.OFFLINE_WITH_FALLBACK -> {
                        val response = getArticleMap(cleanedIds, SyncMode.OFFLINE)
                        val (found, missing) =
                            cleanedIds.partition { response.second?.keys?.contains(it) == true }

                        if (missing.isEmpty()) {
                            response
                        } else {
                            // Download whatever the local cache could not provide
                            val missingResult = downloadArticleMap(missing.toSet())

                            val result = (response.second ?: emptyMap()) + (missingResult.second ?: emptyMap())
                            // The store's status is used whenever the store supplied at least one
                            // id. Only when nothing was found, as with a null stored map, does the
                            // download status (OK, NO_NET or GENERAL_ERROR) decide. In the merge,
                            // a downloaded entry replaces a stored one with the same key.
                            val status = if (found.isEmpty()) missingResult.first else response.first

                            Pair(status, result)
                        }
                    }

                    // Network first, store for the rest. The ONLINE call goes straight to
                    // downloadArticleMap, so a failed download with a null map leaves every id
                    // missing and the whole set is read from the store.
                    SyncMode.ONLINE_WITH_FALLBACK -> {
                        val response = getArticleMap(cleanedIds, SyncMode.ONLINE)
                        val missing =
                            cleanedIds.partition { response.second?.keys?.contains(it) == true }.second

                        if (missing.isEmpty()) {
                            response
                        } else {
                            // Take whatever the network could not provide from the local cache
                            val missingResult = missing.toSet().getArticlesFromCache()

                            val result = (response.second ?: emptyMap()) + (missingResult ?: emptyMap())
                            // Any non-OK network status becomes CACHE once the store is consulted,
                            // even if the store returned nothing, so CACHE can come with an empty
                            // map. An OK download that merely lacked some ids keeps OK. In both
                            // fallback branches the map is never null when ids were missing.
                            val status = if (response.first != SyncResult.OK) SyncResult.CACHE else response.first

                            Pair(status, result)
                        }
                    }

                    else -> downloadArticleMap(cleanedIds)
                }

                continuation.resume(articleMap)
            }
        }
    }

    /**
     * Downloads the given ids in one request, stores the decoded map through saveArticles, and
     * labels the outcome. Each id with a stored copy carries that copy's lastModified as a header.
     */
    private suspend fun downloadArticleMap(
        articleIds: Set<String>,
    ): Pair<SyncResult, Map<String, Article>?> = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.IO) {
                when {
                    // An empty id set answers OK with an empty map, without any request or
                    // connectivity check.
                    articleIds.isEmpty() -> continuation.resume(SyncResult.OK to emptyMap())
                    else -> {
                        // lastModified of the cached copy per article id, null when the cache can't be read
                        val cachedArticleMap = try {
                            // Any exception while reading the stored details drops all headers
                            // rather than failing the download.
                            articleIds.getArticleDetails()
                        } catch (e: Exception) {
                            null
                        }?.mapValues {
                            it.value?.lastModified
                        }

                        // The request is built before the URL because the loop that adds
                        // each articleId query parameter also fills its headers.
                        val postBody = Request.Builder()

                        val request = bffUrlBuilder("app-bff.newsroom.example")
                            .addPathSegments("capi/articleMap")
                            .apply {
                                // Example: ids a and b, where only a has a stored lastModified of
                                // L, give articleId query parameters a and b, then siteName, and a
                                // single header named a with value L.
                                articleIds.forEach { articleId ->
                                    addQueryParameter("articleId", articleId)
                                    // Only ids with a readable cached copy get a header, each
                                    // named by the id and holding its lastModified, so
                                    // ids never cached are requested in full.
                                    cachedArticleMap?.get(articleId)?.also { lastModified ->
                                        postBody.addHeader(articleId, lastModified)
                                    }
                                }
                            }
                            .addQueryParameter("siteName", "mediawatch")
                            .build()

                        // Each decoded map is stored through saveArticles; a
                        // failure gives null, which becomes GENERAL_ERROR when
                        // connected.
                        val articleMap = getObjectOrNullFromHttpUrlAndInvoke<Map<String, Article>>(
                            request,
                            postBody,
                            RequestMethod(HttpMethod2.GET, null),
                            { article ->
                                article.saveArticles()
                            },
                            { null },
                        )

                        // Connectivity is checked only after the request has finished.
                        val hasConnection = NetworkConnectivityMonitor.isConnected()

                        // The order of the checks makes NO_NET win even when a map was decoded,
                        // for instance when the connection dropped after a successful response. OK
                        // needs both a connection and a map.
                        continuation.resume(
                            when {
                                !hasConnection -> SyncResult.NO_NET to articleMap
                                articleMap != null -> SyncResult.OK to articleMap
                                else -> SyncResult.GENERAL_ERROR to articleMap
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * coroutineScope waits for the launched insert, so this returns only after
     * insertJobAdsRoomInnerCoroutine has finished, even though the work runs on
     * Dispatchers.Default.
     */
    suspend fun insertJobAdsInRoom(
        jobAds: List<JobAd>,
        jpRoomDatabase: JPRoomDatabase?
    ) {
        coroutineScope<Unit> {
            launch(Dispatchers.Default) {
                insertJobAdsRoomInnerCoroutine(jobAds, jpRoomDatabase)
            }
        }
    }

    /**
     * Encodes the menu to JSON and writes it as one MenuEntity row. A null menu, a null database,
     * an encode failure or an unsupported provider all end with nothing written; encode failures,
     * insert failures and the unsupported provider are logged. Because coroutineScope waits for
     * the launched IO work, this returns only after that work finishes.
     */
    suspend fun insertMenuInRoom(
        menu: Menu?,
        database: JPRoomDatabase?,
    ): Unit = coroutineScope {
        launch(Dispatchers.IO) {
            try {

                val cacheProvider = BffService.cacheProvider
                val tag = TAG
                val crashlytics = getCrashlytics()

                // Both provider branches encode the same way; they differ only in where the Json
                // is found.
                val json = when (cacheProvider) {
                    is CacheProviderWithClient -> {
                        val jsonCodec = cacheProvider.json
                        menu?.let {
                            try {
                                jsonCodec.encodeToString(menu)
                            } catch (e: Exception) {
                                JPLog.logException(crashlytics, tag, e, "")
                                null
                            }
                        }
                    }

                    is CacheProviderWrapper -> when (cacheProvider.inner) {
                        is CacheProviderWithClient -> {
                            val jsonCodec = cacheProvider.inner.json
                            menu?.let {
                                try {
                                    jsonCodec.encodeToString(menu)
                                } catch (e: Exception) {
                                    JPLog.logException(crashlytics, tag, e, "")
                                    null
                                }
                            }
                        }

                        else -> throw IllegalArgumentException()
                    }

                    else -> throw IllegalArgumentException()
                }
                json?.let {
                    database?.let { jpRoomDatabase ->
                        try {
                            jpRoomDatabase.menuDao()
                                .insertMenus(MenuEntity(menuJson = json))
                        } catch (e: Exception) {
                            JPLog.logException(getCrashlytics(), TAG, e)
                        }
                    }
                }
            } catch (e: Exception) {

                JPLog.logException(getCrashlytics(), TAG, e, "")
            }
        }
    }

    /**
     * Builds the search URL and fetches decoded SearchResults on Dispatchers.IO. Any failure,
     * including an empty or undecodable body, gives null, and nothing is stored.
     */
    suspend fun resultsForSearchQuery(
            isPrenumerationQuerySearch: Boolean, query: String
    ): SearchResults? {
        return withContext(Dispatchers.Default) {
            suspendCoroutine<SearchResults?> { continuation ->
                launch(Dispatchers.IO) {
                    var results: SearchResults? = null
                    val requestBuilder = bffUrlBuilder("app-bff.newsroom.example")
                            .addPathSegment("search")

                    // Example: a query of "/?query=cars&start=30" is set as the encoded query
                    // "query=cars&start=30". OkHttp takes an encoded query as is, so the query
                    // must already be URL-encoded.
                    if (isPrenumerationQuerySearch) {
                        // The query already carries its own parameters
                        requestBuilder.encodedQuery(query.removePrefix("/?"))
                    } else {
                        // A fresh query becomes a single query parameter, with offset "0" and rows
                        // "30" passed through addOkHttpHeaderIfValid.
                        requestBuilder.addQueryParameter("query", query)
                        requestBuilder.addOkHttpHeaderIfValid("offset", "0")
                        requestBuilder.addOkHttpHeaderIfValid("rows", "30")
                    }
                    // siteName is appended in both branches, after any parameters already present.
                    val url = requestBuilder.addQueryParameter("siteName", "newssite").build()

                    try {
                        // The no-op lambda means search results are not stored, and the null
                        // alternative means a failed fetch simply yields null.
                        results = getObjectOrNullFromHttpUrlAndInvoke<SearchResults>(
                                url,
                                Request.Builder(),
                                RequestMethod(HttpMethod2.GET, null),
                                { },
                                { null }
                        )
                    } catch (exception: java.lang.Exception) {
                        // On an exception, the URL is attached to the Crashlytics report under the
                        // url key before logging.
                        crashlytics?.setCustomKey("url", url.toString())
                        JPLog.d(crashlytics, TAG, exception, "")
                    }
                    continuation.resume(results)
                }
            }
        }
    }

    /**
     * Creates gift access to one article by POSTing the account body and decoding the 201
     * response. The checks run in order: no connection gives MISSING_INTERNET_CONNECTION even
     * without a body, then a null body gives FAILED, then a null response gives FAILED.
     */
    suspend fun getGiftedContentCreated(accountRequestBody: RequestBody?, articleId: Int): Pair<DataStatus, GiftedContentCreated?> =
            withContext(Dispatchers.Default) {
                suspendCoroutine<Pair<DataStatus, GiftedContentCreated?>> { continuation ->
                    launch(Dispatchers.IO) {
                        if (!NetworkConnectivityMonitor.isConnected()) {
                            continuation.resume(DataStatus.MISSING_INTERNET_CONNECTION to null)
                            return@launch
                        }
                        if (accountRequestBody == null) {
                            continuation.resume(DataStatus.FAILED to null)
                            return@launch
                        }
                        val url = bffUrlBuilder("app-bff.newsroom.example")
                                .addPathSegment("gift")
                                .addQueryParameter("siteName", "newssite")
                                .addQueryParameter("articleId", articleId.toString())
                                .build()
                        val requestConfig = RequestMethod(HttpMethod2.POST, accountRequestBody)
                        // The run block resumes with FAILED and returns from the launch, so a null
                        // response leads to no second resume.
                        val filterData = executeRequest(url, Request.Builder(), requestConfig)
                                ?: run {
                                    continuation.resume(DataStatus.FAILED to null)
                                    return@launch
                                }
                        val (responseCode, responseBody) = filterData
                        // Only 201 can succeed. A 200, a null code, or any code other than 401
                        // gives FAILED. Example: a 201 with a blank body leaves
                        // giftedContentCreated null and therefore also gives FAILED.
                        val result: Pair<DataStatus, GiftedContentCreated?> = when (responseCode) {
                            // HTTP Status-Code 201: Created.
                            201 -> {
                                var giftedContentCreated: GiftedContentCreated? = null
                                try {

                                    // An unsupported provider throws here; the catch below logs it
                                    // with the URL, and the result falls to FAILED.
                                    val client: Json = when (cacheProvider) {
                                        is CacheProviderWithClient -> cacheProvider.json
                                        is CacheProviderWrapper -> (cacheProvider.inner as? CacheProviderWithClient
                                                ?: throw IllegalArgumentException()).json
                                        else -> throw IllegalArgumentException()
                                    }
                                    if (!responseBody.isNullOrBlank()) {
                                        giftedContentCreated = try {
                                            client.decodeFromString<GiftedContentCreated>(responseBody)
                                        } catch (exception: java.lang.Exception) {
                                            url?.let {
                                                crashlytics?.setCustomKey("url", it.toString())
                                            }
                                            JPLog.d(crashlytics, TAG, exception, "")
                                            null
                                        }
                                    }
                                } catch (exception: java.lang.Exception) {
                                    crashlytics?.setCustomKey("url", url.toString())
                                    JPLog.d(crashlytics, TAG, exception, "")
                                }
                                if (giftedContentCreated != null) {
                                    DataStatus.SUCCESSFUL to giftedContentCreated
                                } else {
                                    DataStatus.FAILED to null
                                }
                            }
                            401 -> {
                                DataStatus.UNAUTHORIZED to null
                            }
                            else -> {
                                (DataStatus.FAILED to null)
                            }
                        }
                        continuation.resume(result)
                    }
                }
            }

    /**
     * Loads job ads for one SyncMode. OFFLINE reads the store. The fallback modes try one source
     * by calling getJobAds again and use the other only if the first gave null, so an empty list
     * from the first source does not trigger the fallback.
     */
    private suspend fun getJobAdsScope(source: SyncMode,
                        room: JPRoomDatabase?) : kotlin.collections.List<JobAd>? = coroutineScope {
        // The result of the work launched on the IO dispatcher resumes the caller.
        suspendCoroutine { cont ->
            launch(Dispatchers.IO) {
                val result : kotlin.collections.List<JobAd>? = when (source) {
                    SyncMode.OFFLINE -> {
                        loadJobAdsFromCache(room)
                    }
                    SyncMode.OFFLINE_WITH_FALLBACK -> {
                        getJobAds(SyncMode.OFFLINE, room) ?: getJobAds(SyncMode.ONLINE, room)
                    }
                    SyncMode.ONLINE_WITH_FALLBACK -> {
                        getJobAds(SyncMode.ONLINE, room) ?: getJobAds(SyncMode.OFFLINE, room)
                    }
                    SyncMode.ONLINE, SyncMode.INITIAL -> {
                        // The fetched list is passed, together with the database, to
                        // saveJobAdsContinuation; emptyJobAdsContinuation is the other callback
                        // given to urlInvokeFetchContinuation.
                        val builder = bffUrlBuilder("app-bff.example")
                            .addPathSegment("jobs")
                            .addQueryParameter("siteName", "mediawatch")


                        val request = Request.Builder()


                        val fetchUrl = builder.build()
                        urlInvokeFetchContinuation(
                            fetchUrl,
                            request,
                            RequestMethod(HttpMethod2.GET, null),
                            { jobAds -> saveJobAdsContinuation(room, jobAds) },
                            { emptyJobAdsContinuation() }
                        )
                    }
                }
                cont.resume(result)
            }
        }
    }

    /**
     * Decodes the stored job-ads JSON. The result is null for a null database, a missing row, a
     * blank value, a decode failure or a provider without Json; the last two are logged.
     */
    private suspend fun getJobAdsFromRoomScope(room: JPRoomDatabase?) : kotlin.collections.List<JobAd>? = coroutineScope {
        suspendCoroutine { cont ->
            launch(Dispatchers.IO) {
                var result: kotlin.collections.List<JobAd>? = null
                if (room != null) {
                    try {
                        val client = cacheProvider

                        val entity = room.jobAdsDao().get()
                        val cached = entity?.jobAdsJson
                        val tag = TAG
                        val crashlytics = getCrashlytics()
                        val c = when (client) {
                            is CacheProviderWithClient -> {
                                client.json
                            }
                            is CacheProviderWrapper -> {
                                val wrapped = client.inner
                                if (wrapped is CacheProviderWithClient) {
                                    wrapped.json
                                } else {
                                    throw IllegalArgumentException()
                                }
                            }
                            else -> {
                                throw IllegalArgumentException()
                            }
                        }
                        result = if(cached != null && !cached.isBlank()) {
                            try {
                                c.decodeFromString<kotlin.collections.List<JobAd>>(cached)
                            } catch (ex: Exception) {
                                JPLog.logException(crashlytics, tag, ex, "")
                                null
                            }
                        } else null
                    }
                    catch (ex: Exception) {
                        JPLog.logException(crashlytics, TAG, ex, "")
                    }
                }
                cont.resume(result)
            }
        }
    }

    /**
     * Any exception thrown by loadJobAdsFromRoom becomes null here.
     */
    private suspend fun getJobAdsFromRoomOrNullScope(room: JPRoomDatabase?) : kotlin.collections.List<JobAd>? = coroutineScope {
        suspendCoroutine { cont ->
            launch(Dispatchers.IO) {

                val result = try {
                    loadJobAdsFromRoom(room)
                } catch (ex: Exception) {
                    null
                }
                cont.resume(result)
            }
        }
    }

    /**
     * The menu in the same modes as the job ads; a fetched menu is stored, and a failed fetch
     * falls back to the stored one.
     */
    private suspend fun getMenuScope(source: SyncMode, room: JPRoomDatabase?): Menu? = when (source) {
        // An OFFLINE miss returns null; only the two fallback modes go on to the network.
        SyncMode.OFFLINE -> loadMenuFromCache(room)
        // As with job ads, only a null menu makes the second source be tried.
        SyncMode.OFFLINE_WITH_FALLBACK -> getMenu(SyncMode.OFFLINE, room) ?: getMenu(SyncMode.ONLINE, room)
        SyncMode.ONLINE_WITH_FALLBACK -> getMenu(SyncMode.ONLINE, room) ?: getMenu(SyncMode.OFFLINE, room)
        SyncMode.ONLINE, SyncMode.INITIAL -> coroutineScope {
            val url = bffUrlBuilder("app-bff.newsroom.example")
                .addPathSegments("capi/menu")
                .addQueryParameter("siteName", "mediawatch")
                .build()
            invokeObjectOrNullScope(
                url,
                Request.Builder(),
                RequestMethod(HttpMethod2.GET, null),
                { menu -> saveMenuResultBlock(menu, room) },
                { loadMenuFromDbBlock(room) }
            )
        }
    }

    /** The stored menu; null without a database, without a stored row, or when it can't be decoded. */
    private suspend fun getMenuFromRoomScope(room: JPRoomDatabase?): Menu? = withContext(Dispatchers.IO) {
        // A null database short-circuits the chain to null, and getAs then answers null without
        // consulting the provider.
        try {
            getAs<Menu>(room?.menuDao()?.get()?.menuJson)
        } catch (ex: Exception) {
            JPLog.logException(crashlytics, TAG, ex, "")
            null
        }
    }

    /**
     * Any exception from loadMenuFromRoom becomes null.
     */
    private suspend fun getMenuFromRoomOrNullScope(room: JPRoomDatabase?): Menu? = try {
        loadMenuFromRoom(room)
    } catch (ex: Exception) {
        null
    }

    /**
     * Executes the request for [url] and decodes the response body into [T]
     *
     * Returns null when there is no response, the body is blank or decoding fails.
     * Crashlytics logging [JPLog.logException]
     *
     * @param url Http Url of the request
     * @param request Request builder used for the call
     * @param method Request Method used
     */
    internal suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrl(
        url: HttpUrl,
        request: Request.Builder,
        method: RequestMethod
    ): T? =
        coroutineScope {
            // The request and the decoding run in a child coroutine on Dispatchers.IO and resume
            // this call once. Because the function is inline with a reified T, each call site
            // decodes into its own concrete type.
            suspendCoroutine<T?> { continuation ->
                launch(Dispatchers.IO) {
                    // A null response from executeRequest skips decoding and resumes with null,
                    // with nothing logged.
                    val response = executeRequest(url, request, method)
                    var result: T? = null
                    if (response != null) {
                        val responseBody = response.responseBody
                        try {
                            val provider = cacheProvider
                            val tag = TAG
                            val crashlytics = getCrashlytics()
                            // only providers that carry a decoder (directly or wrapped) are supported
                            val decoder = when (provider) {
                                is CacheProviderWithClient -> provider.json
                                is CacheProviderWrapper -> {
                                    if (provider.inner !is CacheProviderWithClient) {
                                        throw IllegalArgumentException()
                                    }
                                    (provider.inner as CacheProviderWithClient).json
                                }
                                else -> throw IllegalArgumentException()
                            }
                            // A null or blank body also yields null without logging; only a body
                            // that fails to decode is logged, with the URL attached under the url
                            // key.
                            if (responseBody != null && !responseBody.isBlank()) {
                                try {
                                    result = decoder.decodeFromString<T>(responseBody)
                                } catch (e: Exception) {
                                    if (url != null && crashlytics != null) {
                                        crashlytics.setCustomKey("url", url.toString())
                                    }
                                    JPLog.logException(crashlytics, tag, e, "")
                                }
                            }
                        } catch (e: Exception) {
                            // Reached for an unsupported provider; the failure is logged with the
                            // URL and the result stays null.
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, e, "")
                        }
                    }
                    continuation.resume(result)
                }
            }
        }

    /**
     * Fetches [T] via [getObjectOrNullFromHttpUrl]
     *
     * A fetched object is passed to [lambda] and returned, otherwise the result of [alternative] is returned.
     * Crashlytics logging [JPLog.logException]
     *
     * @param url Http Url of the request
     * @param request Request builder used for the call
     * @param method Request Method used
     * @param lambda To implement custom functionality
     * @param alternative Provides the result when nothing could be fetched
     */
    internal suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrlAndInvoke(
        url: HttpUrl,
        request: Request.Builder,
        method: RequestMethod,
        noinline lambda: suspend (T) -> Unit,
        noinline alternative: suspend () -> T?
    ): T? =
        coroutineScope {
            // Runs the fetch on Dispatchers.IO and resumes once, with either the fetched object or
            // the alternative's value.
            suspendCoroutine<T?> { continuation ->
                launch(Dispatchers.IO) {
                    val result = getObjectOrNullFromHttpUrl<T>(url, request, method)
                    if (result == null) {
                        var alternativeResult: T? = null
                        try {
                            // An exception from alternative is logged and yields null instead of
                            // propagating.
                            alternativeResult = alternative()
                        } catch (e: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, e, "")
                        }
                        continuation.resume(alternativeResult)
                    } else {
                        try {
                            // A failure in lambda, such as the saveArticles call from
                            // downloadArticleMap, is logged but does not discard the fetched
                            // object, which is still returned.
                            lambda(result)
                        } catch (e: Exception) {
                            getCrashlytics()?.setCustomKey("url", url.toString())
                            JPLog.logException(getCrashlytics(), TAG, e)
                        }
                        continuation.resume(result)
                    }
                }
            }
        }

    /**
     * Get ReadingList Or Null
     *
     * Executes [getReadingListFromRoom] on Dispatchers.IO and returns null if it fails
     *
     * @param database database holding the stored ReadingList
     */
    suspend fun getReadingListFromRoomOrNull(database: JPRoomDatabase?): ReadingListWithOffset? =
        coroutineScope {
            suspendCoroutine<ReadingListWithOffset?> { continuation ->
                launch(Dispatchers.IO) {
                    val readingList = try {
                        getReadingListFromRoom(database)
                    } catch (e: Exception) {
                        null
                    }
                    continuation.resume(readingList)
                }
            }
        }

    /**
     * Decodes stored frontpages one id after another and collects those that decode. Ids with no
     * stored entity, a null or blank JSON, or a decode failure are left out. An exception from
     * getArticleStatus is caught outside the loop, so it stops the remaining ids but keeps the
     * entries already added.
     */
    suspend fun getFrontpageMapFromRoom(
        articleIds: Set<String>,
        database: JPRoomDatabase?
    ): Map<String, Frontpage> {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // ConcurrentHashMap rejects null keys and values; only non-null decoded
                    // frontpages are put, keyed by the id from the set.
                    val map: MutableMap<String, Frontpage> = ConcurrentHashMap()
                    try {
                        articleIds.forEach { id ->
                            id.getArticleStatus(database)?.let { article ->
                                try {
                                    val provider = cacheProvider
                                    val json = article.frontpageJson
                                    // Only a provider holding a serializer (directly or wrapped) can decode
                                    val serialJson = when (provider) {
                                        is CacheProviderWithClient -> provider.json
                                        is CacheProviderWrapper -> {
                                            val inner = provider.inner
                                            if (inner !is CacheProviderWithClient) throw IllegalArgumentException()
                                            inner.json
                                        }
                                        else -> throw IllegalArgumentException()
                                    }
                                    val frontpage = json?.let {
                                        if (it.isNotBlank()) {
                                            try {
                                                serialJson.decodeFromString<Frontpage>(it)
                                            } catch (e: Exception) {
                                                JPLog.logException(crashlytics, TAG, e, "")
                                                null
                                            }
                                        } else null
                                    }
                                    if (frontpage != null) {
                                        map[id] = frontpage
                                    }
                                } catch (e: Exception) {
                                    JPLog.logException(crashlytics, TAG, e)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        JPLog.logException(crashlytics, TAG, e)
                    }
                    continuation.resume(map)
                }
            }
        }
    }

    /**
     * coroutineScope waits for the async child before returning, so the Deferred handed back is
     * already completed. It holds the awaited flag, or null if isArticleSaved or its await threw.
     */
    private suspend fun isArticleInReadingListFromRoomOrNullAsync(
        id: String,
        database: JPRoomDatabase?
    ): Deferred<Boolean?> = coroutineScope {
        async(Dispatchers.IO) {
            try {
                isArticleSaved(id, database).await()
            } catch (ex: Exception) {
                null
            }
        }
    }

    /**
     * An empty id set gives an empty map without touching the database, and any exception gives
     * null. getFrontpageMapFromRoom itself catches its own failures and can return a partial map.
     */
    suspend fun getFrontpageMapFromRoomOrNull(
        articleIds: Set<String>,
        database: JPRoomDatabase?
    ): Map<String, Frontpage>? {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    val map: Map<String, Frontpage>? = try {
                        if (articleIds.isEmpty()) emptyMap() else articleIds.getFrontpagesFromRoom(
                            database
                        )
                    } catch (ex: Exception) {
                        null
                    }

                    continuation.resume(map)
                }
            }
        }
    }

    /**
     * Deletes the reading-list entry for one article with a DELETE request, whose body may be
     * null.
     */
    suspend fun removeArticleFromReadingList(
        id: Int,
        body: RequestBody?
    ): ClearResult {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // The id goes into the path: id 42 gives the path segments readingListEntry
                    // and 42.
                    val request =
                        bffUrlBuilder("backend.example")
                            .addPathSegments("readingListEntry/$id")
                            .addQueryParameter("siteName", "examplesite").build()

                    val result = executeRequest(
                        baseUrl = request,
                        Request.Builder(),
                        requestMethod = RequestMethod(HttpMethod2.DELETE, body)
                    )?.let { response ->
                        when (response.responseCode) {
                            // Only 204 No Content counts as removed. 401 gives UNAUTHORIZED; a
                            // 200, any other code, a null code and a null response all give
                            // FAILED.
                            HttpURLConnection.HTTP_NO_CONTENT -> ClearResult.REMOVED
                            HttpURLConnection.HTTP_UNAUTHORIZED -> ClearResult.UNAUTHORIZED
                            else -> ClearResult.FAILED
                        }
                    } ?: ClearResult.FAILED

                    continuation.resume(result)
                }
            }
        }
    }

    suspend fun getGiftStatistics(
        accessManagementRequestBody: RequestBody?
    ): Pair<DataStatus, GiftStatistics?> {
        // The request runs in a child coroutine on Dispatchers.IO, which resumes this call once
        // with the pair from getGiftStatisticsRequest.
        return withContext(Dispatchers.IO) {
            suspendCoroutine<Pair<DataStatus, GiftStatistics?>> { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(getGiftStatisticsRequest(accessManagementRequestBody))
                }
            }
        }
    }

    /**
     * The checks run in order: no connection, then a null body, then the PUT response.
     */
    private suspend fun getGiftStatisticsRequest(
        accessManagementRequestBody: RequestBody?
    ): Pair<DataStatus, GiftStatistics?> {
        return when {
            !NetworkConnectivityMonitor.isConnected() -> Pair(DataStatus.MISSING_INTERNET_CONNECTION, null)
            accessManagementRequestBody == null -> Pair<DataStatus, GiftStatistics?>(DataStatus.FAILED, null)
            else -> {
                // Statistics are requested with a PUT carrying the account body.
                val url = bffUrlBuilder("bff.newsapp.example").addPathSegments("gift").addQueryParameter("siteName", "mediawatch").build()
                val response = executeRequest(url, Request.Builder(), RequestMethod(HttpMethod2.PUT, accessManagementRequestBody))
                response?.let {
                    when (it.responseCode) {
                        // Only 200 can succeed, and only when the body decodes. 401 gives
                        // UNAUTHORIZED; any other code, a null code or a null response gives
                        // FAILED.
                        200 -> {
                            val giftStatistics: GiftStatistics? = parseGiftStatistics(it.responseBody, url)
                            if (giftStatistics != null) {
                                Pair(DataStatus.SUCCESSFUL, giftStatistics)
                            } else {
                                Pair(DataStatus.FAILED, null)
                            }
                        }
                        401 -> Pair(DataStatus.UNAUTHORIZED, null)
                        else -> Pair(DataStatus.FAILED, null)
                    }
                } ?: Pair(DataStatus.FAILED, null)
            }
        }
    }

    /**
     * decodeBody throws for an unsupported provider. That exception is caught here, logged with
     * the URL and turned into null, so the caller reports FAILED.
     */
    private fun parseGiftStatistics(responseBody: String?, url: HttpUrl): GiftStatistics? {
        return try {
            decodeBody<GiftStatistics>(cacheProvider, TAG, responseBody, url)
        } catch (exception: Exception) {
            getCrashlytics()?.setCustomKey("url", url.toString())
            JPLog.logException(getCrashlytics(), TAG, exception, "")
            null
        }
    }

    /**
     * Picks the Json from the provider, then decodes a non-blank body into T. Null or blank bodies
     * and decode failures give null, and decode failures are logged with the URL when one is
     * given. An unsupported provider throws IllegalArgumentException to the caller.
     */
    private inline fun <reified T> decodeBody(
        cacheProvider: CacheProvider?, tag: String,
        responseBody: String?, url: HttpUrl?
    ): T? {
        val crashlytics: FirebaseCrashlytics? = getCrashlytics()
        // Only a provider holding a serialization format, directly or wrapped once, is supported
        val json = when (cacheProvider) {
            is CacheProviderWithClient -> cacheProvider.json
            is CacheProviderWrapper -> {
                val wrappedProvider = cacheProvider.inner
                if (wrappedProvider !is CacheProviderWithClient) {
                    throw IllegalArgumentException()
                }
                wrappedProvider.json
            }
            else -> throw IllegalArgumentException()
        }
        if (responseBody != null && !responseBody.isBlank()) {
            try {
                return json.decodeFromString<T>(responseBody)
            } catch (exception: Exception) {
                if (url != null) {
                    crashlytics?.setCustomKey("url", url.toString())
                }
                JPLog.logException(crashlytics, tag, exception, "")
            }
        }
        return null
    }

    /**
     * Encodes [value] with the cache provider's Json; null when the provider has none or encoding
     * fails (logged).
     */
    internal inline fun <reified T> encodeToCache(value: T): String? = try {
        cacheJson.encodeToString(value)
    } catch (e: Exception) {
        JPLog.logException(getCrashlytics(), TAG, e, "")
        null
    }

    /**
     * Decodes [value] with the cache provider's Json; null for a null or blank value or when
     * decoding fails (logged).
     */
    internal inline fun <reified T> getAs(value: String?): T? = try {
        // The takeIf and let chain returns null for a null or blank value before cacheJson is
        // read, so those inputs never reach the provider check.
        value?.takeIf { it.isNotBlank() }?.let { cacheJson.decodeFromString<T>(it) }
    } catch (e: Exception) {
        JPLog.logException(getCrashlytics(), TAG, e, "")
        null
    }

    /**
     * The Json of the cache provider, directly or wrapped once; any other provider throws.
     */
    internal val cacheJson: Json
        get() = when (val provider = cacheProvider) {
            is CacheProviderWithClient -> provider.json
            is CacheProviderWrapper -> (provider.inner as? CacheProviderWithClient ?: throw IllegalArgumentException()).json
        }

    /**
     * Stored service pages are looked up under their own id.
     */
    fun servicePageKey(servicePage: ServicePage): String = servicePage.id.toString()

    /**
     * Returns the instance resolved when the object was initialised; it is null if
     * Firebase.crashlytics threw then.
     */
    fun getCrashlytics(): FirebaseCrashlytics? {
        return crashlytics
    }

    /**
     * The different types of HTTP request methods.
     * */
    enum class HttpMethod2 {
        DELETE, GET, POST, PUT
    }

    /**
     * @param method The [HttpMethod2] to use in the request.
     * @param body The request body; not allowed for [HttpMethod2.GET].
     * */
    data class RequestMethod(val method: HttpMethod2, val body: RequestBody?) {
        /**
         * require throws IllegalArgumentException at construction, so
         * RequestMethod(HttpMethod2.GET, body) with a non-null body fails immediately. DELETE,
         * POST and PUT accept either a body or null.
         */
        init {
            require(method != HttpMethod2.GET || body == null) { "There can be no body in get requests." }
        }
    }

    /**
     * responseCode is nullable. The callers here compare it with specific codes, so a null code
     * lands in their FAILED branches.
     */
    data class ResponseData(val responseCode: Int?, val responseBody: String?)
}
