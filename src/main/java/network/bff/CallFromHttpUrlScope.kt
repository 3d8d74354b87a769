package network.bff

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request

// Runs the request in a new coroutine of this scope and suspends until it delivers its result.
internal suspend fun CoroutineScope.callFromHttpUrlScope(
    builder: Request.Builder,
    baseUrl: HttpUrl,
    requestMethod: BffService.RequestMethod,
): BffService.ResponseData? {
    // suspendCoroutine must be resumed exactly once; the launched block always calls resume,
    // including with null.
    return suspendCoroutine { continuation ->
        launch(Dispatchers.Default) {
            continuation.resume(
                callFromHttpUrlTask(
                    builder = builder,
                    baseUrl = baseUrl,
                    requestMethod = requestMethod,
                )
            )
        }
    }
}
