package app.readinglist.bff

import app.auth.AuthManager
import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncMode
import app.readinglist.LocalReadingListRepository
import app.readinglist.common.ClearResult
import app.readinglist.common.ReadingListRepository
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.bff.BffService
import network.bff.SyncResult

class BFFReadingListRepository(
    val authManager: AuthManager,
    private val migrationLocalReadingListRepository: LocalReadingListRepository?
) : ReadingListRepository() {

    init {
        JpApplication.instanceOrCreate.coroutineScope.launch(Dispatchers.Default) {
            syncReadingList(0, SyncMode.ONLINE_WITH_FALLBACK)
        }

        JpApplication.instanceOrCreate.coroutineScope.launch(Dispatchers.Default) {
            migrateFromLocal(SyncMode.ONLINE_WITH_FALLBACK)
        }
    }

    private suspend fun migrateFromLocal(mode: SyncMode) {
        if (!hasAccess()) return

        if (mode == SyncMode.OFFLINE) return

        migrationLocalReadingListRepository?.migrateFromLocalReadingList(
            addToRemoteList = { addToReadingList(it) },
            syncRemoteList = { syncReadingList(0, SyncMode.ONLINE_WITH_FALLBACK) }
        )
    }

    override suspend fun addToReadingList(id: String): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor.instance

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            id.toIntOrNull()?.let { intId ->
                authManager.getRequestBody()?.let { requestBody ->
                    return@withContext BffService.instance.getAccessStatus(requestBody, intId)
                }
            }

            return@withContext ClearResult.FAILED
        }
    }

    override suspend fun clearReadingList(): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor.instance

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            authManager.getRequestBody()?.let { requestBody ->
                return@withContext BffService.instance.clearAll(requestBody)
            }

            return@withContext ClearResult.FAILED
        }
    }

    override fun isSupported(): Boolean = true

    override suspend fun hasAccess(): Boolean {
        return withContext(Dispatchers.Main) {
            authManager.userAccess.value.hasReadingListAccess
        }
    }

    override suspend fun isInReadingList(id: String): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor.instance

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            val intId = id.toIntOrNull() ?: return@withContext ClearResult.FAILED

            authManager.getRequestBody()?.let { requestBody ->
                return@withContext BffService.instance.searchReadingList(requestBody, intId)
            }

            return@withContext ClearResult.UNAUTHORIZED
        }
    }

    override suspend fun isReadingListEmpty(): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor.instance

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            authManager.getRequestBody()?.let { requestBody ->
                return@withContext try {
                    val bffReadingList = BffService.instance.getReadingListWithOffset(requestBody, 0)

                    when (bffReadingList?.readingListItems?.isEmpty()) {
                        true -> ClearResult.IS_EMPTY
                        false -> ClearResult.IS_NOT_EMPTY
                        null -> ClearResult.FAILED
                    }
                } catch (e : Exception) {
                    JPLog.d(Firebase.crashlytics, "BFFReadingListRepository", e, "")
                    ClearResult.FAILED
                }
            }

            return@withContext ClearResult.UNAUTHORIZED
        }
    }

    override suspend fun removeFromReadingList(id: String): ClearResult {
        return withContext(Dispatchers.IO) {
            val connectivityMonitor = NetworkConnectivityMonitor.instance

            if (!connectivityMonitor.isConnected()) {
                return@withContext ClearResult.MISSING_INTERNET_CONNECTION
            }

            if (!hasAccess()) {
                return@withContext ClearResult.UNAUTHORIZED
            }

            id.toIntOrNull()?.let { intId ->
                authManager.getRequestBody()?.let { requestBody ->
                    return@withContext BffService.instance.getAccessStatusRemote(requestBody, intId)
                }
            }

            return@withContext ClearResult.FAILED
        }
    }

    override suspend fun syncReadingList(offset: Int, mode: SyncMode) {
        withContext(Dispatchers.IO) {
            if (!hasAccess()) return@withContext

            migrateFromLocal(mode = mode)

            val requestBody = authManager.getRequestBody() ?: return@withContext

            val result1 = try {
                BffService.instance
                    .getReadingListWithOffset(requestBody, offset, mode)
                    ?.let { SyncResult.fromOffset(it) }
                    ?: SyncResult.failure(NullPointerException().fillInStackTrace())
            } catch (e: Exception) {
                SyncResult.failure(e)
            }

            syncChannel.emit(result1)
        }
    }
}
