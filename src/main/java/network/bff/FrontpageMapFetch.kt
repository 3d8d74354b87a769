/*
 * Runs the frontpage-map parse on the IO dispatcher and suspends the caller until the parse yields
 * a map or null.
 */
package network.bff

import network.bff.BffService.RequestMethod
import dk.jp.android.entities.frapi.frontpage.Frontpage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.Request
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun fetchFrontpageMap(
    url: HttpUrl,
    requestBuilder: Request.Builder,
    method: RequestMethod,
): Map<String, Frontpage>? = withContext(Dispatchers.IO) {
    // The launched child belongs to the withContext scope, and its result, map or null, resumes
    // the suspended continuation.
    suspendCoroutine<Map<String, Frontpage>?> { continuation ->
        launch(Dispatchers.IO) {
            continuation.resume(parseFrontpageMap(url, requestBuilder, method))
        }
    }
}
