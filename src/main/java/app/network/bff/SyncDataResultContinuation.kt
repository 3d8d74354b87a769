/*
 * Fetches the menu only when the sync mode is not OFFLINE and the connectivity monitor reports a
 * connection; otherwise it does nothing.
 */
package app.network.bff

import app.dns.NetworkConnectivityMonitor
import network.bff.BffService

internal suspend fun BffService.syncDataResult(syncMode: SyncMode) = let {
    // nothing is synced in offline mode
    when (syncMode) {
        SyncMode.OFFLINE -> {}
        else -> when (NetworkConnectivityMonitor.isConnected()) {
            true ->  getMenu()
            else -> { }
        }
    }
}
