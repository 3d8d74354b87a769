/*
 * Reads page templates from a Firestore collection and serves them as article list templates and
 * service pages. A front page state request suspends on a continuation that SyncDataLauncher
 * completes from a launched child coroutine. syncTemplates splits the collection's documents by id
 * prefix into two lists of Deferred parses, which run on Dispatchers.Default in the caller's
 * scope. The Firestore client is built only on first use.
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
import java.util.stream.Collectors
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class FirestoreRepository(
    internal val inAppUpdateManager: InAppUpdateManager,
    internal val statusMessageHandler: StatusMessageHandler,
    internal val subscriptionMatrix: SubscriptionMatrix
) : CommonRepository() {

    companion object

    /**
     * Built on first access through getFirestore from an empty settings builder, so creating the
     * repository does not touch Firebase.
     */
    private val firestoreLazy: Lazy<FirebaseFirestore> = lazy {
        Firebase.firestore.apply {
            firestoreSettings = FirebaseFirestoreSettings.Builder()
                    .build()
        }
    }

    override suspend fun fetchFrontpage(
        frontpageId: String
    ): Frontpage? = null

    /**
     * The result comes from the continuation, but coroutineScope also waits for the launched job,
     * so this returns only after that job completes as well.
     */
    override suspend fun fetchFrontpageState(
        method: SyncMode,
        currentFrontpageId: String,
    ): SyncResult =
        coroutineScope {
            // SyncDataLauncher resumes the continuation exactly once, with the sync's result.
            suspendCoroutine { continuation ->
                launch {
                    // Any coroutine SyncDataLauncher starts in the scope it is given becomes a
                    // child of coroutineScope.
                    SyncDataLauncher(this@FirestoreRepository, method, continuation).run(this)
                }
            }
        }

    /**
     * getTemplate runs on the main thread, and the caller's dispatcher is restored afterwards.
     */
    override suspend fun fetchArticleList(id: String): ArticleListTemplate? =
        withContext(Dispatchers.Main) { getTemplate(id) }

    override suspend fun fetchServicePage(id: String): ServicePage? = getServicePage(id)

    /**
     * Insertion order is kept; the sync replaces these sets with the ones it read.
     */
    internal var articleListTemplates: Set<ArticleListTemplate> = LinkedHashSet()
    internal var servicePages: Set<ServicePage> = LinkedHashSet()

    internal fun getFirestore(): FirebaseFirestore = firestoreLazy.value

    /**
     * Turns each snapshot into a Deferred parse, so a stream of snapshots becomes parses running
     * concurrently in the given scope.
     */
    internal class ArticleAsyncMapper(private val scope : CoroutineScope) : Function<QueryDocumentSnapshot, Deferred<Article>> {

        fun parseArticleAsync(it: QueryDocumentSnapshot): Deferred<Article> {
            val articleAsync = scope.async(Dispatchers.Default) {
                    // The document is converted to Article, and idString is set from the
                    // Firestore document id.
                    val article: Article = it.toObject<Article>().apply {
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
     * Each parse is a child of the passed scope, so cancelling that scope also cancels any parses
     * still pending.
     */
    private class TemplateAsyncMapper(private val scope: CoroutineScope) : Function<QueryDocumentSnapshot, Deferred<ArticleListTemplate>> {

        @Suppress("DeferredResultUnused")
        fun parseTemplateAsync(queryDocumentSnapshot: QueryDocumentSnapshot): Deferred<ArticleListTemplate> {
            val deferredTemplate = scope.async(Dispatchers.Default) {
                val clasz = ArticleListTemplate::class.java
                val template = queryDocumentSnapshot.toObject(clasz)
                // For example, a document with id "home" yields a template whose idString is
                // "home".
                template.idString = queryDocumentSnapshot.id
                template
            }
            deferredTemplate.start()
            return deferredTemplate
        }

        override fun apply(queryDocumentSnapshot: QueryDocumentSnapshot) = parseTemplateAsync(queryDocumentSnapshot)
    }

    /**
     * The parses are started but not awaited here, so the caller must await both lists. Because
     * the parses run in the receiver scope, they are tied to the caller's lifetime.
     */
    internal suspend fun CoroutineScope.syncTemplates(source: Source): Pair<List<Deferred<ServicePage>>, List<Deferred<ArticleListTemplate>>> {
        val querySnapshot = getFirestore().collection("mediawatch_templates").get(source).await()
        val resultsize = querySnapshot.size()
        if (resultsize > 0) {
            // Documents whose id starts with "service_" are service pages, all others are article list templates
            val servicePages = querySnapshot.filter { it.id.startsWith("service_") }.toList().parallelStream().map(ServicePageMapper(this)).collect(Collectors.toList())
            // For the ids "service_weather" and "home", the first goes to the service page list
            // and the second to the templates. Collectors.toList keeps the snapshot order even
            // though the stream is parallel.
            val templates = querySnapshot.filter { !it.id.startsWith("service_") }.toList().parallelStream().map(TemplateAsyncMapper(this)).collect(Collectors.toList())
            return Pair(servicePages, templates)
        }
        // An empty collection is an error, so the function throws here instead of returning an
        // empty pair.
        throw Exception("syncTemplates(), resultsize: $resultsize").fillInStackTrace()
    }
}
