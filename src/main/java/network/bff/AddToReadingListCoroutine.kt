package network.bff

import okhttp3.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import app.readinglist.ClearResult

class AddToReadingListCoroutine(
    private val listingId: Int,
    private val request: RequestBody
    ) {

    /**
     * Suspends until the launched request resumes it; the request runs on the default dispatcher.
     */
    suspend fun run(scope: CoroutineScope): ClearResult {
        // The request runs in a job of the given scope and resumes this call with its result
        return suspendCoroutine { continuation ->
            scope.launch(Dispatchers.Default) {
                AddToReadingListRequestCoroutine(listingId, request, continuation).run()
            }
        }
    }
}
