/*
 * Exposes one suspend entry point per kind of app data: articles, frontpages, menu, job ads,
 * reading list, service pages, gifts, access status and search. Nearly every method wraps a call
 * to a helper of similar name in coroutineScope, so the caller stays suspended until every child
 * coroutine started in that scope has finished. Many methods that take a database parameter
 * default it to getDatabase(), resolved again on each call. The cache provider and the Crashlytics
 * handle are shared by all methods and are read once, when the object is first used. Only
 * getReadingListFromRoom carries its logic inline: it loads the stored JSON row, picks a JSON
 * decoder from the cache provider and decodes it.
 */
package network.bff

import access.ClearResult
import cache.CacheProvider
import cache.CacheProviderWithClient
import cache.CacheProviderWrapper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dao.DeleteExpiredDao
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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import app.cache.ArticleEntity
import app.cache.ArticleLastModifiedEntity
import app.cache.FrontpageEntity
import status.DataStatus
import app.network.bff.SyncMode
import app.network.bff.SyncResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object BffService {

    /**
     * Log tag passed to JPLog calls in this object.
     */
    private val TAG: String = BffService::class.java.simpleName

    /**
     * Read during object initialisation, so JpApplication.instance must already be set before any
     * member of BffService is first touched.
     */
    private val cacheProvider: CacheProvider = JpApplication.instance.cacheProvider

    /**
     * Firebase.crashlytics throws when Firebase is not initialised, for example in a plain JVM
     * test. The exception is swallowed and the handle becomes null, so every logging call here
     * receives a nullable Crashlytics.
     */
    private val crashlytics: FirebaseCrashlytics? = try {
        Firebase.crashlytics
    } catch (e: Exception) {
        null
    }

    /**
     * The receiver set is handed to the helper together with a database that may be null; the
     * resulting map is nullable.
     */
    suspend fun Set<String>.getArticleSummaries(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, ArticleEntity>? {
        return coroutineScope {
            GetArticleEntitiesRoomCoroutine(jpRoomDatabase, this@getArticleSummaries)
        }
    }

    /**
     * The default database is fetched through getDatabase() at call time, not at object
     * initialisation.
     */
    suspend fun Set<String>.getArticleDetails(
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Map<String, ArticleLastModifiedEntity>? {
        return coroutineScope {
            GetArticleLastModifiedRoomCoroutine(jpRoomDatabase, this@getArticleDetails)
        }
    }

     /**
      * Passes the ids and the sync mode unchanged to ArticleMapLoader and returns its SyncResult
      * paired with the map of articles.
      */
     suspend fun getArticles(
        articleIds: Set<String>,
        syncMethod: SyncMode
    ): Pair<SyncResult, Map<String, Article>> = coroutineScope {
        ArticleMapLoader(articleIds, syncMethod)
    }

    suspend fun Set<String>.getArticlesFromRoom(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, Article>? {
        return coroutineScope {
            GetArticlesFromRoom(this@getArticlesFromRoom, jpRoomDatabase)
        }
    }

    /**
     * Same inputs as getArticlesFromRoom but uses the OrNull helper and defaults the database to
     * getDatabase().
     */
    suspend fun Set<String>.getArticlesFromCache(
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Map<String, Article>? {
        return coroutineScope {
            GetArticlesFromRoomOrNull(this@getArticlesFromCache, jpRoomDatabase)
        }
    }

    /**
     * Looks up the Room database with the application context. The result is nullable, so callers
     * that accept this default must handle a missing database.
     */
    fun getDatabase(): JPRoomDatabase? {
        return JPRoomDatabase.getInstance(JpApplication.instance.applicationContext)
    }

    /**
     * The receiver string is the lookup key passed to FrontpageRoomLoader; the result is a stored
     * FrontpageEntity or null.
     */
    suspend fun String.getArticleStatus(jpRoomDatabase: JPRoomDatabase?): FrontpageEntity? {
        return coroutineScope {
            FrontpageRoomLoader(jpRoomDatabase, this@getArticleStatus)
        }
    }

    /**
     * The menu is passed whole to FrontpageMapLoader along with the sync mode and database, and
     * the result comes back as a SyncResult plus a map of frontpages.
     */
    suspend fun getFrontpage(
        menu: Menu,
        syncMethod: SyncMode,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Pair<SyncResult, Map<String, Frontpage>> {
        return coroutineScope {
            FrontpageMapLoader(menu, syncMethod, jpRoomDatabase)
        }
    }

    suspend fun Set<String>.getFrontpagesFromRoom(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, Frontpage>? {
        return coroutineScope {
            GetFrontpageMapFromRoom(this@getFrontpagesFromRoom, jpRoomDatabase)
        }
    }

    suspend fun Set<String>.getFrontpagesFromCache(
        jpRoomDatabase: JPRoomDatabase?
    ): Map<String, Frontpage>? {
        return coroutineScope { GetFrontpageMapFromRoomOrNull(this@getFrontpagesFromCache, jpRoomDatabase) }
    }

    /**
     * The request body may be null. The result pairs a DataStatus with the statistics rather than
     * returning null on failure.
     */
    suspend fun getGiftStatistics(accessManagementRequestBody: RequestBody?): Pair<DataStatus, GiftStatistics> {
        return coroutineScope {
            GetGiftStatisticsContinuation(accessManagementRequestBody)
        }
    }

    suspend fun createGiftedContent(
        accessManagementRequestBody: RequestBody?,
        articleId: Int
    ): Pair<DataStatus, GiftedContentCreated> {
        return coroutineScope {
            CreateGiftedContentContinuation(accessManagementRequestBody, articleId)
        }
    }

    /**
     * Defaults to ONLINE_WITH_FALLBACK and the shared database.
     */
    suspend fun getJobAds(
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): List<JobAd>  {
        return coroutineScope {
            GetJobAdsCoroutine(syncMethod, jpRoomDatabase)
        }
    }

    suspend fun loadJobAdsFromRoom(jpRoomDatabase: JPRoomDatabase?): List<JobAd> {
        return coroutineScope {
            GetJobAdsFromRoomCoroutine(jpRoomDatabase)
        }
    }

    /**
     * Needs a non-null database, unlike loadJobAdsFromRoom, which accepts null.
     */
    suspend fun loadJobAdsFromCache(jpRoomDatabase: JPRoomDatabase): List<JobAd> {
        return coroutineScope {
            GetJobAdsFromRoomOrNullCoroutine(jpRoomDatabase)
        }
    }

    suspend fun getMenu(
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Menu {
        return coroutineScope {
            GetMenuCoroutine(syncMethod, jpRoomDatabase)
        }
    }

    suspend fun loadMenuFromRoom(jpRoomDatabase: JPRoomDatabase): Menu {
        return coroutineScope {
            GetMenuFromRoomCoroutine(jpRoomDatabase)
        }
    }

    suspend fun loadMenuFromCache(jpRoomDatabase: JPRoomDatabase): Menu {
        return coroutineScope {
            GetMenuFromRoomOrNullCoroutine(jpRoomDatabase)
        }
    }

    /**
     * Passes the offset and request body through with the sync mode and database.
     */
    suspend fun getReadingList(
        accessManagementRequestBody: RequestBody,
        offset: Int,
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): ReadingListWithOffset {
        return coroutineScope {
            GetReadingListCoroutine(syncMethod, jpRoomDatabase, accessManagementRequestBody, offset)
        }
    }

    /**
     * Bridges a launched child coroutine back to the caller through suspendCoroutine. It returns
     * null if the database is null, no row is stored, the JSON is blank or cannot be decoded, or
     * any step throws.
     */
    suspend fun getReadingListFromRoom(jpRoomDatabase: JPRoomDatabase?): ReadingListWithOffset? {
        return coroutineScope {
            suspendCoroutine<ReadingListWithOffset?> { continuation ->
                launch {
                    // Starts as null so that every failure path resumes the continuation with
                    // null.
                    var readingList: ReadingListWithOffset? = null
                    if (jpRoomDatabase != null) {
                        try {
                            val sp = cacheProvider
                            // The DAO may return no row, in which case config?.json is null and
                            // the blank check below yields null.
                            val config = jpRoomDatabase.readingListDao().get()
                            val articlesJson = config?.json
                            val tag = TAG
                            val crashlytics = getCrashlytics()
                            // Unwraps one level only: either the provider carries a json decoder,
                            // or it wraps one that does. Any other shape, including a wrapper
                            // around a wrapper, throws IllegalArgumentException. The outer catch
                            // logs that exception and the result stays null.
                            val client = when (sp) {
                                is CacheProviderWithClient -> {
                                    sp.json
                                }
                                is CacheProviderWrapper -> {
                                    val inner = sp.provider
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
                                    // Decode errors are logged with an empty message and do not
                                    // propagate.
                                    JPLog.d(crashlytics, tag, e, "")
                                    null
                                }
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            // Covers DAO failures and the unsupported-provider case thrown above.
                            JPLog.d(getCrashlytics(), TAG, e, "")
                        }
                    }
                    // Placed outside the null check so the continuation is resumed even when there
                    // is no database; without it suspendCoroutine would never return.
                    continuation.resume(readingList)
                }
            }
        }
    }

    suspend fun loadReadingListFromCache(jpRoomDatabase: JPRoomDatabase): ReadingListWithOffset {
        return coroutineScope {
            ReadingListFromRoomOrNullFetch(jpRoomDatabase)
        }
    }

    /**
     * Defaults to OFFLINE_WITH_FALLBACK, unlike the menu, job ad and reading list getters, which
     * default to ONLINE_WITH_FALLBACK.
     */
    suspend fun getServicePage(servicePageId: String, syncMethod: SyncMode = SyncMode.OFFLINE_WITH_FALLBACK): ServicePage {
        return coroutineScope {
            GetServicePageCoroutine(servicePageId, syncMethod)
        }
    }

    suspend fun loadServicePageFromAPI(servicePageId: String, jpRoomDatabase: JPRoomDatabase): ServicePage {
        return coroutineScope {
            GetServicePageFromRoomCoroutine(servicePageId, jpRoomDatabase)
        }
    }

    suspend fun loadServicePageFromRoom(servicePageId: String, jpRoomDatabase: JPRoomDatabase? = getDatabase()): ServicePage {
        return coroutineScope {
            GetServicePageScope(servicePageId, jpRoomDatabase)
        }
    }

    /**
     * The receiver list of page ids goes to the helper along with a non-null database.
     */
    suspend fun List<String>.getServicePages(
        jpRoomDatabase: JPRoomDatabase
    ): Map<String, ServicePage> {
        return coroutineScope {
            GetServicePagesFromRoomCoroutine(jpRoomDatabase, this@getServicePages)
        }
    }

    /**
     * Writes the map of articles through the helper, with the database defaulting to
     * getDatabase().
     */
    suspend fun Map<String, Article>.saveArticles(
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ) {
        return coroutineScope {
            InsertArticlesInRoomCoroutine(this@saveArticles, jpRoomDatabase)
        }
    }

    suspend fun Map<String, Frontpage>.saveFrontpages(jpRoomDatabase: JPRoomDatabase) {
        return coroutineScope {
            InsertFrontpageMapRoomCoroutine(this@saveFrontpages, jpRoomDatabase)
        }
    }

    /**
     * Returns the Job produced by the helper. The flag tells the helper whether to add or remove
     * the article.
     */
    suspend fun setArticleInReadingList(
        articleId: String,
        isInReadingList: Boolean,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): Job {
        return coroutineScope {
            InsertReadingListRoomCoroutine(articleId, isInReadingList, jpRoomDatabase)
        }
    }

    suspend fun List<JobAd>.saveJobAds(jpRoomDatabase: JPRoomDatabase) {
        return coroutineScope {
            InsertJobAdsInRoomJob(this@saveJobAds, jpRoomDatabase)
        }
    }

    suspend fun Menu.saveMenu(jpRoomDatabase: JPRoomDatabase) {
        return coroutineScope {
            MenuRoomInsert(this@saveMenu, jpRoomDatabase)

        }
    }

    /**
     * Returns the Job produced by InsertReadingListInRoom.
     */
    suspend fun ReadingListWithOffset.saveReadingList(jpRoomDatabase: JPRoomDatabase): Job {
        return coroutineScope {
               InsertReadingListInRoom(this@saveReadingList, jpRoomDatabase)
        }
    }

    /**
     * The page id is passed separately from the receiver page to the insert helper.
     */
    suspend fun ServicePage.saveServicePage(
        servicePageId: String,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ) {
       return coroutineScope {
            InsertServicePagesInRoom(jpRoomDatabase, this@saveServicePage, servicePageId)
        }
    }

    suspend fun getAccessStatus(accessManagementRequestBody: RequestBody, articleId: Int): ClearResult {
        return coroutineScope {
            AddToReadingListCoroutine(articleId, accessManagementRequestBody)
        }
    }

    suspend fun getAccessStatusWithSync(
        accessManagementRequestBody: RequestBody,
        articleId: Int,
        syncMethod: SyncMode = SyncMode.ONLINE_WITH_FALLBACK
    ): ClearResult {
        return coroutineScope {
            ReadingListStatusLoader(syncMethod, articleId, accessManagementRequestBody)
        }
    }

    /**
     * Hands the builder, this client and the method/body pair to the helper and returns its
     * response data.
     */
    private suspend fun OkHttpClient.executeRequest(
        requestBuilder: Request.Builder,
        requestMethod: RequestMethod
    ): ResponseData {
        return coroutineScope {
            CallFromHttpUrlScope(requestBuilder, this@executeRequest, requestMethod)
        }
    }

    suspend fun getAccessStatusFromRoom(
        accessManagementRequestBody: RequestBody?,
        jpRoomDatabase: JPRoomDatabase? = getDatabase()
    ): ClearResult {
        return coroutineScope {
            ClearReadingListCoroutine(accessManagementRequestBody, jpRoomDatabase)
        }
    }

    /**
     * The caller reads the outcome with await; the value itself is nullable.
     */
    suspend fun isArticleSaved(articleId: String, jpRoomDatabase: JPRoomDatabase): Deferred<Boolean?> {
            return coroutineScope {
            IsArticleSavedRoomCoroutine(jpRoomDatabase, articleId)
            }
    }

    suspend fun isArticleInReadingList(
        articleId: String,
        jpRoomDatabase: JPRoomDatabase
    ): Deferred<Boolean?> {
            return coroutineScope {
            IsArticleInReadingListFromRoomAsync(articleId, jpRoomDatabase)
            }
    }

    /**
     * Any result of the helper is discarded; the function returns Unit.
     */
    suspend fun clearRoomData(jpRoomDatabase: JPRoomDatabase? = getDatabase()) {
        coroutineScope {
            DeleteExpiredCoroutine(jpRoomDatabase)
        }
    }

    suspend fun getAccessStatusRemote(accessManagementRequestBody: RequestBody?, articleId: Int): ClearResult {
        return coroutineScope {
            RemoveArticleFromReadingListContinuation(articleId, accessManagementRequestBody)
        }
    }

    /**
     * The flag and the nullable query are passed to the helper in reverse order of the parameters.
     */
    suspend fun searchArticles(
        query: String?,
        isQueryFromNextString: Boolean = false
    ): SearchResults {
       return coroutineScope {  SearchResultsContinuation(isQueryFromNextString, query)   }
    }

    /**
     * now is taken at call time unless the caller supplies it, which allows a fixed time to be
     * passed in tests.
     */
    suspend fun deleteExpired(
        deleteExpiredDao: DeleteExpiredDao,
        now: Long = System.currentTimeMillis()
    ): Job {
        return coroutineScope {
            DeleteExpiredJob(deleteExpiredDao, now)
        }
    }

    /**
     * Returns the handle captured at initialisation; null whenever the Firebase lookup failed.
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
        init {
            // Rejects a body only for GET. For example, (GET, null), (POST, null) and (POST, body)
            // are all accepted, while (GET, body) throws IllegalArgumentException when the object
            // is constructed.
            require(method != HttpMethod2.GET || body == null) { "There can be no body in get requests." }
        }
    }

    /**
     * Both fields are nullable, so a missing code or body must be handled by whoever reads the
     * response.
     */
    data class ResponseData(val responseCode: Int?, val responseBode: String?)
}
