/*
 * Keeps the reading list on the server through BffService, and lets only users whose AuthManager
 * access data grants reading-list access use it. Each query or change method switches to the IO
 * dispatcher and first checks the connection, returning MISSING_INTERNET_CONNECTION when offline.
 * It then returns UNAUTHORIZED when hasAccess is false, and only after that builds a request body
 * and calls the service. Construction launches two coroutines on the application scope: a first
 * sync from offset 0 and a migration from the optional local repository. Sync results are not
 * returned to the caller but sent to the inherited syncChannel, where collectors read them.
 */
package app.readinglist.bff

import app.auth.AuthManager
import app.common.Resource
import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncMode
import app.readinglist.LocalReadingListRepository
import app.readinglist.ClearResult
import app.readinglist.ReadingListRepository
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.bff.BffService

/**
 * When migrationLocalReadingListRepository is null, the safe call in migrateFromLocal skips
 * migration without any result.
 */
class BFFReadingListRepository(
    val authManager: AuthManager,
    private val migrationLocalReadingListRepository: LocalReadingListRepository?
) : ReadingListRepository() {

    /**
     * The two launches run at the same time with no order between them, and syncReadingList also
     * calls migrateFromLocal, so migration can start from more than one path.
     */
    init {
        JpApplication.getInstanceOrCreate().getCoroutineScope().launch(Dispatchers.Default) {
            syncReadingList(0, SyncMode.ONLINE_WITH_FALLBACK)
        }

        JpApplication.getInstanceOrCreate().getCoroutineScope().launch(Dispatchers.Default) {
            migrateFromLocal(SyncMode.ONLINE_WITH_FALLBACK)
        }
    }

    /**
     * Each local id is added again through addToReadingList, and once migration to version 2
     * completes, a new sync from offset 0 is started; OFFLINE mode returns before the local
     * repository is touched.
     */
    private suspend fun migrateFromLocal(mode: SyncMode) {
        if (!hasAccess()) return

        if (mode == SyncMode.OFFLINE) return

        migrationLocalReadingListRepository?.migrateFromLocalReadingList(
            migrateToVersion2 = { addToReadingList(it) },
            onMigratedToVersion2 = { syncReadingList(0, SyncMode.ONLINE_WITH_FALLBACK) }
        )
    }

    override suspend fun addToReadingList(id: String): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            // An id such as "abc" gives null from toIntOrNull, so the service call is skipped and
            // the method falls through to FAILED; a null request body ends the same way.
            id.toIntOrNull()?.let { intId ->
                authManager.getAccessManagementRequestBody()?.let { requestBody ->
                    return@withContext BffService.getAccessStatus(requestBody, intId)
                }
            }

            return@withContext ClearResult.FAILED
        }
    }

    override suspend fun clearReadingList(): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            // A null request body from AuthManager falls through to FAILED.
            authManager.getAccessManagementRequestBody()?.let { requestBody ->
                return@withContext BffService.getAccessStatusFromRoom(requestBody)
            }

            return@withContext ClearResult.FAILED
        }
    }

    override fun isSupported(): Boolean = true

    /**
     * Reads the current value of the access data flow on the Main dispatcher, so callers running
     * on IO suspend while the thread switches.
     */
    override suspend fun hasAccess(): Boolean {
        return withContext(Dispatchers.Main) {
            authManager.getAccessDataFlow().value.hasReadingListAccess
        }
    }

    override suspend fun isArticleInReadingList(id: String): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            // Here a null request body below gives UNAUTHORIZED, while add and remove give FAILED
            // in that case.
            val intId = id.toIntOrNull() ?: return@withContext ClearResult.FAILED

            authManager.getAccessManagementRequestBody()?.let { requestBody ->
                return@withContext BffService.getAccessStatusWithSync(requestBody, intId)
            }

            return@withContext ClearResult.UNAUTHORIZED
        }
    }

    override suspend fun isReadingListEmpty(): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            authManager.getAccessManagementRequestBody()?.let { requestBody ->
                return@withContext try {
                    val bffReadingList = BffService.getReadingList(requestBody, 0)

                    // A null response or a null item list makes the when subject null, which maps
                    // to FAILED; an empty list maps to IS_EMPTY.
                    when (bffReadingList?.readingListItems?.isEmpty()) {
                        true -> ClearResult.IS_EMPTY
                        false -> ClearResult.IS_NOT_EMPTY
                        null -> ClearResult.FAILED
                    }
                } catch (e : Exception) {
                    // Any exception from the service is logged through Crashlytics and reported as
                    // FAILED instead of being thrown to the caller.
                    JPLog.d(Firebase.crashlytics, "BFFReadingListRepository", e, "")
                    ClearResult.FAILED
                }
            }

            return@withContext ClearResult.UNAUTHORIZED
        }
    }

    override suspend fun removeFromReadingList(id: String): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            id.toIntOrNull()?.let { intId ->
                authManager.getAccessManagementRequestBody()?.let { requestBody ->
                    return@withContext BffService.getAccessStatusRemote(requestBody, intId)
                }
            }

            return@withContext ClearResult.FAILED
        }
    }

    /**
     * Sends nothing to syncChannel when access is missing or no request body is available, because
     * both cases return early.
     */
    override suspend fun syncReadingList(offset: Int, mode: SyncMode) {
        withContext(Dispatchers.IO) {
            if (!hasAccess()) return@withContext

            migrateFromLocal(mode = mode)

            val requestBody = authManager.getAccessManagementRequestBody() ?: return@withContext

            // A null response is wrapped as an error holding a new NullPointerException, so every
            // sync that gets this far sends either a success or an error.
            val result1 = try {
                BffService
                    .getReadingList(requestBody, offset, mode)
                    ?.let { Resource.success(it) }
                    ?: Resource.error(NullPointerException().fillInStackTrace())
            } catch (e: Exception) {
                Resource.error(e)
            }

            // send suspends while the channel has no room, so this coroutine waits until a
            // collector takes the value.
            syncChannel.send(result1)
        }
    }
}
