package app.network.bff

import app.dns.NetworkConnectivityMonitor

internal suspend fun BffService.syncDataResult(syncMode: FirestoreRepository.SyncMode) = let {
    // nothing is synced in offline mode
    when (syncMode) {
        FirestoreRepository.SyncMode.OFFLINE -> {}
        else -> when (NetworkConnectivityMonitor.isConnected()) {
            true ->  sync()
            else -> { }
        }
    }
}
