/*
 * Runs one data sync for a SyncMode and hands its SyncResult to a suspended caller through the
 * continuation. run starts a trace, picks a Firestore source, then launches a coroutine that
 * checks connectivity, fetches an auth token, starts the BFF sync and waits on syncWithTimeout.
 * Each failure kind maps to its own result, and once the try ends the trace is stopped and
 * isSyncing cleared.
 */
package app.network.bff

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.Source
import app.dns.NetworkConnectivityMonitor
import dk.jp.common.JPLog
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.bff.BffService

class SyncDataLauncher(
    private val repository: FirestoreRepository,
    private val mode: SyncMode,
    private val continuation: Continuation<SyncResult>
){

    // Starts the sync in the given scope; the result is delivered through the continuation
    suspend fun run(job: CoroutineScope) {
        val mediawatchTrace = repository.getSyncTrace(mode).apply { this.start() }
        // OFFLINE reads only the cache, other modes that require net force the server, and the
        // rest use the default source.
        val requireResources = if(mode == SyncMode.OFFLINE) Source.CACHE else if(mode.requiresNet) Source.SERVER else Source.DEFAULT
        job.launch(Dispatchers.Default + repository.exceptionHandler) {
            if (mode.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
                repository.isSyncing.emit(false)
                mediawatchTrace.putAttribute("SYNC_RESULT", SyncResult.NO_NET.name)
                // Returning straight after resuming NO_NET skips the try block, so the
                // continuation is resumed only once.
                continuation.resume(SyncResult.NO_NET)
                return@launch
            }
            val result: SyncResult = try {
                // The syncing flag is raised only when the source may reach the network;
                // cache-only syncs leave it false.
                repository.isSyncing.emit(requireResources != Source.CACHE)
                AuthTokenHelper.getFirebaseIdToken()
                // The BFF call runs as a parallel child coroutine; it is not awaited here and does
                // not feed the result.
                launch(Dispatchers.IO) {
                    BffService.syncDataResult(mode)
                }
                withContext(repository.scope + repository.exceptionHandler + Dispatchers.IO) {
                    syncWithTimeout(repository, requireResources, mode, mediawatchTrace)
                }

            } catch (cancellationException: CancellationException) {
                mediawatchTrace.putAttribute("SYNC_RESULT", SyncResult.TIMEOUT.name)
                JPLog.logException(repository.crashlytics, repository.simpleName, cancellationException)
                SyncResult.TIMEOUT
            } catch (networkException: FirebaseNetworkException) {
                mediawatchTrace.putAttribute("SYNC_RESULT", SyncResult.NO_NET.name)
                JPLog.logException(repository.crashlytics, repository.simpleName, networkException)
                SyncResult.NO_NET
            } catch (exception: Exception) {
                mediawatchTrace.putAttribute("SYNC_RESULT", SyncResult.GENERAL_ERROR.name)
                JPLog.logException(repository.crashlytics, repository.simpleName, exception)
                SyncResult.GENERAL_ERROR
            } finally {
                mediawatchTrace.stop()
                repository.isSyncing.emit(false)
            }
            continuation.resume(result)
        }
    }

}
