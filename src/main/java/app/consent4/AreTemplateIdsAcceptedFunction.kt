package app.consent4

import com.usercentrics.sdk.UsercentricsServiceConsent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun AreTemplateIdsAcceptedFunction(
    templateIds: Set<String>,
    checkBlock: suspend () -> List<UsercentricsServiceConsent>,
): Boolean {
    // withContext returns only after its launched child finishes as well.
    return withContext(Dispatchers.Default) {
        // The result is computed on a child coroutine and handed back through the continuation
        suspendCoroutine<Boolean> { continuation ->
            launch(Dispatchers.Default) {
                // The continuation resumes exactly once, with the collector's result computed in
                // the child coroutine.
                continuation.resume(AreTemplateIdsAcceptedCollector(templateIds, checkBlock))
            }
        }
    }
}
