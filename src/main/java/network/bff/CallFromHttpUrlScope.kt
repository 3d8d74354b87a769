package network.bff

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.HttpUrl
import okhttp3.Request

// Runs the request in a new coroutine of this scope and suspends until it delivers its result.
internal suspend fun CoroutineScope.callFromHttpUrlScope(
    builder: Request.Builder,
    baseUrl: HttpUrl,
    requestMethod: BffService.RequestMethod,
): BffService.ResponseData? {
    // await delivers the block's result, including null, and rethrows its failure or cancellation.
    return async(Dispatchers.Default) {
        callFromHttpUrlTask(
            builder = builder,
            baseUrl = baseUrl,
            requestMethod = requestMethod,
        )
    }.await()
}
