package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import app.readinglist.ClearResult
import okhttp3.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Clears the reading list
 */
internal suspend fun clearReadingListCoroutine(coroutineScope: CoroutineScope,
                                               requestBody: RequestBody?,
                                               roomDatabase: JPRoomDatabase?): ClearResult {
    // The caller stays suspended until the launched block resumes cont with the task's result.
    return suspendCoroutine { cont ->
        coroutineScope.launch(Dispatchers.IO) {
            // The clear runs on the IO dispatcher inside the given scope, so cancelling that scope
            // before it starts leaves the caller suspended.
            cont.resume(clearReadingListTask(this, requestBody, roomDatabase))
        }
    }
}
