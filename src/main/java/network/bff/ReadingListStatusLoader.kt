/*
 * Runs the reading-list status check on the IO dispatcher and suspends the caller until a
 * ClearResult is produced. A child coroutine in the withContext scope resumes the continuation
 * with that result.
 */
package network.bff

import app.readinglist.ClearResult
import app.network.bff.SyncMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun loadReadingListStatus(
    syncMode: SyncMode,
    articleId: Int,
    accessRequest: RequestBody,
): ClearResult = withContext(Dispatchers.IO) {
    suspendCoroutine<ClearResult> { continuation ->
        launch(Dispatchers.IO) {
            continuation.resume(checkReadingListStatus(syncMode, articleId, accessRequest))
        }
    }
}
