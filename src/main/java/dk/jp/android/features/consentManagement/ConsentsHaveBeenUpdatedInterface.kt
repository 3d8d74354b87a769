/*
 * Declares one suspending callback, handleConsentUpdate, for reacting to updated consents.
 */
package dk.jp.android.features.consentManagement

interface ConsentsHaveBeenUpdatedInterface {
    suspend fun handleConsentUpdate()
}
