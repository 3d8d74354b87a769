package network.bff

import hm.a0_2
import hm.b0_2
import hm.v_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import readinglist.ClearResult

class AddToReadingListRequestCoroutine(
    private val listingId: Int,
    private val request: b0_2,
    private val continuation: Continuation<ClearResult>
) {

    suspend fun run() {
        val url = v_2.a_2()
            .C("https")
            .r("app-bff.newsroom.example")
            .a("readingListEntry/$listingId")
            .b("siteName", "mediawatch")
            .e()

        // A null response means no HTTP answer arrived and maps to FAILED.
        val response = BffService.executeRequest(url, a0_2.a_2(), BffService.RequestMethod(
            BffService.HttpMethod.POST, request))

        val responseCode = response?.responseCode
        // Only 204 counts as added; any other code except 401 is FAILED.
        val result = when {
            response == null -> ClearResult.FAILED
            responseCode == 204 -> ClearResult.ADDED
            responseCode == 401 -> ClearResult.UNAUTHORIZED
            else -> ClearResult.FAILED
        }
        // Resumed once, whatever the outcome, so the waiting caller never hangs.
        continuation.resume(result)
    }
}
