package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Loads the page in a new coroutine of this scope and suspends until it delivers its result.
internal suspend fun CoroutineScope.getServicePageScope(
    androidId: String,
    offlineDatabase: JPRoomDatabase?,
): ServicePage? {
    // Resumed once by the launched block; cancelling this scope first leaves the caller suspended.
    return suspendCoroutine { continuation ->
        launch(Dispatchers.Default) {
            continuation.resume(
                getServicePageTask(
                    androidId = androidId,
                    offlineDatabase = offlineDatabase,
                )
            )
        }
    }
}
