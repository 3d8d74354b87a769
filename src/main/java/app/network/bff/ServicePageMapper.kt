package app.network.bff

import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.ktx.toObject
import dk.jp.android.entities.capi.servicePage.ServicePage
import java.util.function.Function
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * @param [job] The scope the parsing runs in     */
class ServicePageMapper(private val job: CoroutineScope) : Function<QueryDocumentSnapshot, Deferred<ServicePage>> {


    /**
     * Extract the [ServicePage] from a [QueryDocumentSnapshot]
     * Asynchronous method run on Dispatchers.Default
     * @param [servicePageDocument] a [QueryDocumentSnapshot]
     * @return the started [Deferred] of the converted [ServicePage]
     */
    fun fetchServicePage(servicePageDocument: QueryDocumentSnapshot): Deferred<ServicePage> {
        // The Deferred runs in the caller's scope, so cancelling that scope cancels any parsing
        // still pending.
        return job.async(Dispatchers.Default) {
            val servicePage = servicePageDocument.toObject<ServicePage>()
            // The document id is not part of the stored fields, so it is copied onto the object
            // after conversion.
            servicePage.idString = servicePageDocument.id
            return@async servicePage
        }.apply { start() }
    }

    /**
     * Gets the [ServicePage] from [QueryDocumentSnapshot] in page mapping query
     * @param [document] a [QueryDocumentSnapshot]
     * @return the [Deferred] [ServicePage]
     */
    override fun apply(document: QueryDocumentSnapshot): Deferred<ServicePage> {
        // Lets a stream of snapshots be mapped into started Deferreds that can all be awaited
        // together.
        return fetchServicePage(document)
    }
}
