/*
 * Asks the service to delete the reading list and maps the status code to a ClearResult. On
 * success, the local copy is then cleared in the background.
 */
package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import app.readinglist.ClearResult

internal suspend fun clearReadingListTask(
    coroutineScope: CoroutineScope,
    body: RequestBody?,
    offlineDatabase: JPRoomDatabase?,
): ClearResult {
    val url = bffUrlBuilder("bff.newsapp.example")
        .addPathSegment("readingList")
        .addQueryParameter("siteName", "examplesite")
        .build()

    // A null response counts as FAILED.
    val response = BffService.executeRequest(
        baseUrl = url,
        builder = Request.Builder(),
        requestMethod = BffService.RequestMethod(
            method = BffService.HttpMethod2.DELETE,
            body = body,
        ),
    ) ?: return ClearResult.FAILED

    return when (response.responseCode) {
        204 -> {
            // The local clear is launched without being awaited, so CLEARED can be returned before
            // the database is emptied.
            coroutineScope.launch(Dispatchers.Default) {
                clearReadingListDeleteTask(offlineDatabase = offlineDatabase)
            }
            ClearResult.CLEARED
        }
        401 -> ClearResult.UNAUTHORIZED
        else -> ClearResult.FAILED
    }
}
