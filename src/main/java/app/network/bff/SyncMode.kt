package app.network.bff

import kotlin.time.Duration

/**
 * requiresNet is true only for ONLINE and INITIAL, and INITIAL waits twice the normal request
 * timeout.
 */
enum class SyncMode(val timeout:Duration, val requiresNet:Boolean) {
    ONLINE(RequestTimeout.timeout, true),
    ONLINE_WITH_FALLBACK(RequestTimeout.timeout, false),
    OFFLINE_WITH_FALLBACK(RequestTimeout.timeout, false),
    OFFLINE(RequestTimeout.timeout, false),
    INITIAL(RequestTimeout.timeout*2, true),
}
