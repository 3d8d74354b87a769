package app.auth

import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import app.dns.NetworkConnectivityMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import net.openid.appauth.browser.BrowserSelector

internal abstract class OpenIdConnectAuthManagerCommon(
    neededApplicationFunctions: ApplicationFunctions,
) : OpenIdConnectAuth(neededApplicationFunctions) {
    
    /**
     * Internal collector class for access state updates.
     */
    private inner class AccessResponseCollector(
        private val scope: CoroutineScope
    ) : FlowCollector<AccessManagementResponseState> {
        override suspend fun emit(value: AccessManagementResponseState) {
            val response = value.accessManagementResponse
            // Nothing in this block runs for a state without a response, but the state is still
            // published below.
            response?.let { incomingResponse ->
                incomingResponse.userAccess?.userSession?.hasDeviceLimitBeenReached?.let { watchOutForDeviceLimit ->
                    scope.launch(Dispatchers.Main) {
                        invokeSetWatchDeviceLimitReached(watchOutForDeviceLimit)
                    }
                }
                
                if (incomingResponse.logOutTheUser) {
                    // Logout runs on authScope rather than the collector's scope, so it does not
                    // depend on that scope staying alive.
                    authScope.launch(Dispatchers.Default) {
                        invokeDoLogout()
                    }
                }
                
                // Fields from the response overwrite the stored user info, so a missing user info
                // block clears email, name and ssoId, while access grants keep their old values
                // when userAccess is absent.
                val userInfo = userInfoProvider.load()
                userInfo.emailAddress = incomingResponse.userInfo?.emailAddress
                userInfo.nameOfUser = incomingResponse.userInfo?.nameOfUser
                userInfo.ssoId = incomingResponse.userInfo?.ssoId
                incomingResponse.userAccess?.let {
                  userInfo.grantAccess = it.hasAccess
                  userInfo.grantAccessLight = it.hasJPLokalAccess
                  userInfo.hasReadingListGrant = it.hasReadingListAccess
                  userInfo.hasGiftGrant = it.hasGiftAccess
                }
                userInfoProvider.save(userInfo)
            }   
            // Publishing happens after the stored user info is saved, so listeners reading it see
            // the new values.
            invokePublishAccessState(value)
        }
    }
    
    private fun CoroutineScope.refreshAccessDataDone(state: AccessManagementResponseState) {
      val (response, isRefreshTokenPresent) = state
      // Both progress flags take the refresh-token presence, so they end up cleared when no
      // refresh token came back.
      tokenRefreshInProgress.set(isRefreshTokenPresent)
      refreshInProgress.set(isRefreshTokenPresent)
      authStateManager.onAccessDataRefreshed()
      userInfoProvider.onAccessDataRefreshed()
      launch(Dispatchers.Default) {
        // We only retrieve the data and then pass it
        // down to our own storage mechanism
        val userAccess = invokeBuildUserAccessData(response, isRefreshTokenPresent)
        accessDataStorageFlow.emit(userAccess)
      }
    }
    
    /**
     * Coroutine that handles the actual refresh flow.
     */
    private suspend fun refreshAccessRightsCoroutine() {
      // The flag is set before the token request so a concurrent check sees a refresh underway;
      // when no tokens arrive, nothing here resets it.
      refreshInProgress.set(true)
      val newTokens = invokeGetFreshTokensWithTimeout()
      newTokens?.let { freshTokens ->
        processTokens(freshTokens)
      }
    }
  
    override suspend fun shouldRun(): Boolean {
        // A browser was missing earlier: look for one again before going on
        if (browserLaunchFailed.compareAndSet(true, false)) {
          if (BrowserSelector.select(context, getClientConfig().browserMatcher) == null) {
              // Still no browser: restore the flag, tell the activity and stop
              browserLaunchFailed.set(true)
              activityRef?.get()?.onNoBrowserAvailable()
              return false
          } else {
              invokeFetchServiceConfiguration()
          }
        }
      
        val isConnected = NetworkConnectivityMonitor.isConnected()
        // Without a connection the session holder is told, but the run still proceeds
        if (!isConnected) {
          sessionHolder.showNoConnection(activityRef, config.noConnectionMessage())
        }
      return true
    }
}
