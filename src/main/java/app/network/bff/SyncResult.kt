/*
 * Possible outcomes of a front page state sync, including cache use and timeout.
 */
package app.network.bff

enum class SyncResult {
    OK, CACHE, NO_NET, GENERAL_ERROR, TIMEOUT
}
