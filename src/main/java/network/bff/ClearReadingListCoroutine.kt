package network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import results.ClearResult
import requests.AccessManagementRequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine

/**
 * Clears the reading list
 */
internal suspend fun clearReadingListCoroutine(coroutineScope: CoroutineScope,
                                               requestBody: AccessManagementRequestBody,
                                               roomDatabase: JPRoomDatabase?): ClearResult {
    // The caller stays suspended until clearReadingListTask resumes cont; if that task never
    // resumes it, this call never returns.
    return suspendCoroutine { cont ->
        coroutineScope.launch(Dispatchers.IO) {
            // The clear runs on the IO dispatcher inside the given scope, so cancelling that scope
            // before it starts leaves the caller suspended.
            clearReadingListTask(requestBody, cont, roomDatabase)
        }
    }
}
