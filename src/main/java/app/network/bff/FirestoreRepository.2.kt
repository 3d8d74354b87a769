/*
 * Loads menu, articles, service pages and list templates from Firestore and keeps them in memory
 * or in the shared article cache for later lookups. syncData drives the flow in a fixed order:
 * menu first, then common articles, then templates, first from the local cache in AUTO_SYNC mode
 * and then from the server. getAllArticlesFromCollection reads a collection and ArticleAsyncMapper
 * turns each document into an Article in its own started coroutine. syncCommonArticles stores
 * these in articleCache, while syncTemplates converts them into service pages and templates that
 * getTemplate and getServicePage search. Most suspend methods wrap a launched coroutine in
 * suspendCoroutine and resume the caller with either a result or an exception.
 */
package app.network.bff

import app.config.InAppUpdateManager
import app.config.StatusMessageHandler
import app.config.SubscriptionMatrix
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.toObject
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import java.util.function.Function
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import network.bff.ArticleModel

/**
 * Holds servicePages and articleListTemplates as mutable state that only syncTemplates fills, so
 * lookups made before a sync find nothing and return null.
 */
class FirestoreRepository(
    private val inAppUpdateManager: InAppUpdateManager,
    private val statusMessageHandler: StatusMessageHandler,
    private val subscriptionMatrix: SubscriptionMatrix
) : CommonRepository() {

    companion object

    /**
     * The Firestore instance is created on the first getFirestore call, and its settings are
     * applied before any query runs. The builder sets no options, so the settings are the builder
     * defaults.
     */
    private val firestoreLazy: Lazy<FirebaseFirestore> = lazy {
        Firebase.firestore.apply {
            firestoreSettings = FirebaseFirestoreSettings.Builder()
                    .build()
        }
    }

    /**
     * Always returns null, whatever frontpageId is given.
     */
    override suspend fun fetchFrontpage(
        frontpageId: String
    ): Frontpage? = null

    /**
     * In AUTO_SYNC mode the cache pass runs first and its failures are only printed. The server
     * pass then runs, and any failure there resumes the caller with that exception. The returned
     * SyncResult comes only from the server sync of common articles.
     */
    override suspend fun syncData(
        mode: SyncMode,
        currentFrontpageId: String,
    ): SyncResult =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch {
                    try {
                        if (mode == SyncMode.AUTO_SYNC) {
                            try {
                                syncMenu(Source.CACHE)
                                syncCommonArticles(Source.CACHE)
                                syncTemplates(Source.CACHE)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // A failed or empty server menu throws here, so articles and templates are
                        // then not synced from the server either.
                        syncMenu(Source.SERVER)

                        val result = syncCommonArticles(Source.SERVER)
                        syncTemplates(Source.SERVER)
                        continuation.resume(result)
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        }

    /**
     * Searches the in-memory templates on the main dispatcher by the value of each id and returns
     * null when no template matches. The log lines show the requested id and every stored id. The
     * doubled dollar prints a literal dollar sign in front of each id.
     */
    override suspend fun getTemplate(
        templateId: String
    ): ArticleListTemplate? =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.Main) {
                    val template = articleListTemplates.find {
                        templateId == it.id?.value
                    }.also {
                        Logger.d(">>><<<")
                        Logger.d("Search for template id: '$${templateId}'")
                        Logger.d("Chosen templated id: '$${it?.id?.value}'")
                        Logger.d("'Stored' template id:")
                        articleListTemplates.forEach {
                            Logger.d("${it.id?.value}'")
                        }
                        Logger.d(">>><<<")
                    }
                    continuation.resume(template)
                }
            }
        }

    /**
     * Double quotes are removed from pageId before comparing. For example, the input "\"home\""
     * becomes home and matches a page whose id value is home.
     */
    override suspend fun getServicePage(
        pageId: String
    ): ServicePage? {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(scope + exceptionHandler + Dispatchers.IO) {
                    continuation.resume(
                        servicePages.find {
                            pageId.replace("\"", "") == it.id?.value
                        }
                    )
                }
            }
        }
    }


    /**
     * syncTemplates adds to these sets with +=, so later syncs keep earlier entries and drop only
     * duplicates that are equal. The result of Set plus keeps insertion order, so find returns the
     * first match that was added.
     */
    private var articleListTemplates: Set<ArticleListTemplate> = LinkedHashSet()
    private var servicePages: Set<ServicePage> = LinkedHashSet()

    private fun getFirestore(): FirebaseFirestore = firestoreLazy.value

    /**
     * Recursively turns the raw values Firestore returns into kotlinx JSON so that menu maps can
     * be decoded. Map keys become strings through toString, and any value of another type becomes
     * its toString text as a JSON string.
     */
    private fun toJsonElement(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJsonElement(v) })
        is List<*> -> JsonArray(value.map { toJsonElement(it) })
        else -> JsonPrimitive(value.toString())
    }

    /**
     * Reads the whole collection from the given source. Documents that fail while their job is
     * being created are skipped. A failed query does not throw: it returns an empty list paired
     * with SyncResult.Error.
     */
    private suspend fun getAllArticlesFromCollection(collection: String, source: Source): Pair<List<Deferred<Article>>, SyncResult> =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    try {
                        val result = getFirestore().collection(collection)
                                .get(source)
                                .await()

                        val articles = result.mapNotNull {
                            try {
                                // Each mapper is bound to this launch scope, so the documents are
                                // parsed concurrently as children of that scope.
                                ArticleAsyncMapper(this@launch).parseArticleAsync(
                                        it
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }
                        continuation.resume(Pair(articles, SyncResult.Success))
                    } catch (e: Exception) {
                        continuation.resume(Pair(emptyList(), SyncResult.Error(e)))
                    }
                }
            }
        }

    /**
     * Turns one document snapshot into a started Deferred Article. It implements Function so it
     * can be passed wherever a Java mapping function is expected.
     */
    internal class ArticleAsyncMapper(private val scope : CoroutineScope) : Function<QueryDocumentSnapshot, Deferred<Article>> {

        fun parseArticleAsync(it: QueryDocumentSnapshot): Deferred<Article> {
            val articleAsync = scope.async(Dispatchers.Default) {
                    // The cast to ArticleModel gives access to idString, which is set from the
                    // document id rather than from the document's fields.
                    val article: Article = (it.toObject<Article>() as ArticleModel).apply {
                        this.idString = (it.id)
                    }
                    article
            }
            articleAsync.start()
            return articleAsync
        }

        override fun apply(snapshot: QueryDocumentSnapshot): Deferred<Article> = parseArticleAsync(snapshot)


    }

    /**
     * Awaits every parsed article and posts an in-app update notification for each article that
     * has a status. It then adds the articles to articleCache and publishes progress messages
     * before and after.
     */
    private suspend fun syncCommonArticles(source: Source): SyncResult =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    try {
                        statusMessageHandler.publish("${if (source == Source.SERVER)"UPDATING" else "LOADING"} COMMON ARTICLES")
                        val (list, result) = getAllArticlesFromCollection("common_articles", source)

                        val collectedList = list
                                .map { it.await() }
                                .mapNotNull {
                                    it.apply {
                                        this.status?.let { it1 ->
                                            inAppUpdateManager.postInAppUpdateNotification(
                                                it1,
                                                calledBy = "SYNC_COMMON_ARTICLES"
                                            )
                                        }
                                    }
                                }
                        // The count published next is the cache's total number of common articles,
                        // not the size of this batch.
                        articleCache.addArticles(collectedList)
                        statusMessageHandler.publish(
                            "done, synced: ${articleCache
                                .getCommonArticles()
                                .size
                            } common articles"
                        )
                        // Resumes with the collection's result, so a failed query reports Error
                        // even though an empty list was added to the cache.
                        continuation.resume(result)
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        }

    /**
     * Reads the menu field of startUpConfig/main and decodes each entry into a MenuItem. It
     * returns true only when at least one item was decoded and throws otherwise.
     */
    private suspend fun syncMenu(source: Source): Boolean =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    try {
                        statusMessageHandler.publish("${if (source == Source.SERVER)"UPDATING" else "LOADING" } MENU")
                        val document = getFirestore().collection("startUpConfig")
                                .document("main")
                                .get(source)
                                .await()

                        val grid = (
                            try {
                                Logger.d(message = "syncMenu: loaded data: $document")
                                // The safe cast gives null when the field is missing or is not a
                                // list. The !! below then throws, and that exception reaches the
                                // outer catch.
                                document.get("menu") as? List<Map<Any, Any>>
                            } catch (e: Exception) {
                                throw FrapiException(e.message ?: "Error: Could not parse menu")
                            }
                            )

                        val list = (
                            try {
                                grid!!.map { gridCell ->

                                    val jsonElement = toJsonElement(gridCell)

                                    Json.decodeFromJsonElement<MenuItem>(
                                        jsonElement.jsonObject
                                    )
                                }
                            } catch (e: Exception) {
                                throw e.apply { e.printStackTrace() }
                            }
                            )
                        // Only server data is saved, so a cache read never replaces the saved
                        // menu. Saving happens before the emptiness check, so an empty server menu
                        // is still saved and then reported as an error.
                        if (source == Source.SERVER) saveMenu(list)

                        continuation.resume(
                            if(list.isNotEmpty()) true else throw FrapiException(
                                "Error: Could not parse menu",
                                null
                            )
                        )
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        }

    /**
     * Service pages and templates are stored as article documents in their own collections and
     * converted after parsing. A failed query gives an empty list and leaves the sets unchanged.
     * The returned deferreds have already completed.
     */
    private suspend fun syncTemplates(source: Source): Pair<List<Deferred<ServicePage>>, List<Deferred<ArticleListTemplate>>> =
        coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    try {
                        statusMessageHandler.publish("${if (source == Source.SERVER)"UPDATING" else "LOADING"} TEMPLATES")

                        val servicePagesAsync = getAllArticlesFromCollection("servicePages", source).first
                            .map {
                                async {
                                    try {
                                        it
                                            .await()
                                            .asServicePage()
                                    } catch (e: Exception) {
                                        throw e
                                    }
                                }
                            }
                        // All conversions are awaited before anything is added, so a single failed
                        // conversion throws and no page from this batch is stored.
                        servicePages += servicePagesAsync.map { it.await() }
                        Logger.d("Now cached servicePages for templates: $servicePages")

                        val templatesAsync = getAllArticlesFromCollection("articleListTemplates", source).first.map {
                            async {
                                it
                                .await()
                                .asArticleListTemplate()
                            }
                        }
                        // Templates are added to the set only after service pages have succeeded,
                        // so a service page failure leaves the templates unsynced.
                        articleListTemplates += templatesAsync.map { it.await() }
                        Logger.d("Now cached articleListTemplates: $articleListTemplates")



                        // The size is the total of all templates held, including those kept from
                        // earlier syncs.
                        statusMessageHandler.publish("Done, loaded ${articleListTemplates.size} templates")

                        Logger.d("Done, loaded ${articleListTemplates.size} templates")

                        continuation.resume(Pair(servicePagesAsync, templatesAsync))
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        }
}
