/*
 * Sends a POST to the readingListEntry path for one listing id through BffService.executeRequest,
 * then resumes the stored continuation with a ClearResult taken from the response.
 */
package network.bff

import okhttp3.Request
import okhttp3.RequestBody
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import app.readinglist.ClearResult

class AddToReadingListRequestCoroutine(
    private val listingId: Int,
    private val request: RequestBody,
    private val continuation: Continuation<ClearResult>
) {

    suspend fun run() {
        val url = bffUrlBuilder("app-bff.newsroom.example")
            .addPathSegments("readingListEntry/$listingId")
            .addQueryParameter("siteName", "mediawatch")
            .build()

        val response = BffService.executeRequest(url, Request.Builder(), BffService.RequestMethod(
            BffService.HttpMethod2.POST, request))

        val responseCode = response?.responseCode
        // A null response and any code other than 204 or 401 both give FAILED, so a 200 reply
        // counts as FAILED, not ADDED.
        val result = when {
            response == null -> ClearResult.FAILED
            responseCode == 204 -> ClearResult.ADDED
            responseCode == 401 -> ClearResult.UNAUTHORIZED
            else -> ClearResult.FAILED
        }
        continuation.resume(result)
    }
}
