package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import app.readinglist.ClearResult
import okhttp3.RequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Clears the reading list
 */
internal suspend fun clearReadingListCoroutine(coroutineScope: CoroutineScope,
                                               requestBody: RequestBody?,
                                               roomDatabase: JPRoomDatabase?): ClearResult {
    // The caller stays suspended until the launched block resumes cont with the task's result or its failure.
    return suspendCoroutine { cont ->
        val resumed = AtomicBoolean(false)
        coroutineScope.launch(Dispatchers.IO) {
            // The clear runs on the IO dispatcher inside the given scope; if that scope is cancelled,
            // the caller is resumed with the cancellation cause.
            val result = clearReadingListTask(this, requestBody, roomDatabase)
            if (resumed.compareAndSet(false, true)) cont.resume(result)
        }.invokeOnCompletion { cause ->
            if (cause != null && resumed.compareAndSet(false, true)) cont.resumeWithException(cause)
        }
    }
}
