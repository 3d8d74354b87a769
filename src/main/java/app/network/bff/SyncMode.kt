/*
 * Each sync mode carries how long a sync may take and whether it requires network; INITIAL gets
 * double the shared timeout.
 */
package app.network.bff

import kotlin.time.Duration

enum class SyncMode(val timeout:Duration, val requiresNet:Boolean) {
    ONLINE(app.network.bff.timeout, true),
    ONLINE_WITH_FALLBACK(app.network.bff.timeout, false),
    OFFLINE_WITH_FALLBACK(app.network.bff.timeout, false),
    OFFLINE(app.network.bff.timeout, false),
    INITIAL(app.network.bff.timeout*2, true),
}
