package app.network.bff

import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.Source
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import java.util.function.Function
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.await

class FirestoreRepository(){

    /**
     * Adapts snapshot parsing to java.util.function.Function so it can be used in a parallel
     * stream map.
     */
    private class TemplateAsyncMapper(private val scope: CoroutineScope) : Function<QueryDocumentSnapshot, Deferred<ArticleListTemplate>> {

        @Suppress("DeferredResultUnused")
        fun parseTemplateAsync(queryDocumentSnapshot: QueryDocumentSnapshot): Deferred<ArticleListTemplate> {
            // Parsing runs on Dispatchers.Default so the calling thread only builds Deferreds; a
            // document that fails to map fails its own Deferred and surfaces at await.
            val deferredTemplate = scope.async(Dispatchers.Default) {
                val clasz = ArticleListTemplate::class.java
                val template = queryDocumentSnapshot.toObject(clasz)
                template.idString = queryDocumentSnapshot.id
                template
            }
            // Starting explicitly makes the start point plain; async already starts eagerly under
            // the default start mode.
            deferredTemplate.start()
            return deferredTemplate
        }

        override fun apply(queryDocumentSnapshot: QueryDocumentSnapshot) = parseTemplateAsync(queryDocumentSnapshot)
    }

    /**
     * Source picks server, cache or default lookup; a failed get propagates from await.
     */
    private suspend fun CoroutineScope.syncTemplates(source: Source): Pair<List<Deferred<ServicePage>>, List<Deferred<ArticleListTemplate>>> {
        val querySnapshot = firestore.collection("mediawatch_templates").get(source).await()
        val resultsize = querySnapshot.size()
        // An empty collection counts as a failure and throws, so callers never receive two empty
        // lists.
        if (resultsize > 0) {
            // Documents whose id starts with "service_" are service pages, all others are article list templates
            val servicePages = querySnapshot.filter { it.id.startsWith("service_") }.toList().parallelStream().map(ServicePageMapper(this)).collect(Collectors.toList())
            // Each snapshot yields one unawaited Deferred, so callers must await every element to
            // get the parsed templates.
            val templates = querySnapshot.filter { !it.id.startsWith("service_") }.toList().parallelStream().map(TemplateAsyncMapper(this)).collect(Collectors.toList())
            return Pair(servicePages, templates)
        }
        throw Exception("syncTemplates(), resultsize: $resultsize").fillInStackTrace()
    }
}
