/*
 * Runs a data sync for a session and turns its outcome into a SyncResult, timing each attempt with
 * a performance trace. syncData starts the trace and launches the attempt in the repository's
 * context, then suspends on a CompletableDeferred until the attempt completes it. runSyncAttempt
 * checks connectivity, publishes a syncing flag through syncingState, and maps cancellation,
 * network and other exceptions to result codes. The frontpage map is built from a menu fetched on
 * the main dispatcher.
 */
package dk.jp.android.network.repositories

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.metrics.Trace
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.bff.BffService
import app.dns.NetworkConnectivityMonitor
import java.util.concurrent.CancellationException

class BFFRepository {
	suspend fun syncData(sessionKey: String?, mode: SyncMode): SyncResult = coroutineScope {
		val result = CompletableDeferred<SyncResult>()
		launch {
			val key = sessionKey ?: "frontpage"
			val trace = getSyncTrace(mode)
			trace.start()
			// The attempt runs in the repository's own context; the result is only delivered once it completes.
			launch(repositoryContext + exceptionHandler + Dispatchers.IO) {
				result.complete(runSyncAttempt(mode, trace, key))
			}
		}
		result.await()
	}
	
	private suspend fun CoroutineScope.runSyncAttempt(
		mode: SyncMode,
		trace: Trace,
		sessionKey: String
	): SyncResult {
		// Modes that need the network return NO_NET without trying the sync, and the syncing flag
		// is set false.
		if (mode.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
			syncingState.emit(false)
			val noNet = SyncResult.NO_NET
			trace.putAttribute("SYNC_RESULT", noNet.name)
			return noNet
		}
		// The finally block stops the trace and clears syncingState on every path out of the try,
		// including each catch.
		val result = try {
			syncingState.emit(mode != SyncMode.OFFLINE)
			AuthTokenHelper.getFirebaseIdToken()
			launch(Dispatchers.IO) {
				syncOnlineCheck(mode)
			}
			withContext(exceptionHandler) {
				syncTimed(mode, sessionKey, trace)
			}
		} catch (cancelled: CancellationException) {
			val timeout = SyncResult.TIMEOUT
			trace.putAttribute("SYNC_RESULT", timeout.name)
			JPLog.e(
				crashReporter,
				classTag,
				cancelled
			)
			timeout
		} catch (netEx: FirebaseNetworkException) {
			val noNet = SyncResult.NO_NET
			trace.putAttribute("SYNC_RESULT", noNet.name)
			JPLog.e(
				crashReporter,
				classTag,
				netEx
			)
			noNet
		} catch (ex: Exception) {
			val generalError = SyncResult.GENERAL_ERROR
			trace.putAttribute("SYNC_RESULT", generalError.name)
			JPLog.e(
				crashReporter,
				classTag,
				ex
			)
			generalError
		} finally {
			trace.stop()
			syncingState.emit(false)
		}
		return result
	}
	
	private suspend fun syncFrontpageMap(
		mode: SyncMode
	): Pair<SyncResult, Map<String, Frontpage>?> {
		val pair =
			try {
				fetchParsedMenu()?.let { menu ->
					BffService.getFrontpage(menu, mode)
				}
			} catch (ex: Exception) {
				JPLog.d(Firebase.crashlytics, classTag, ex, "")
				null
			} ?: Pair(SyncResult.GENERAL_ERROR, null)
		return pair
	}
	
	private suspend fun fetchParsedMenu(): Menu? {
		return withContext(Dispatchers.Main) {
			getParsedMenu()
		}
	}
}
