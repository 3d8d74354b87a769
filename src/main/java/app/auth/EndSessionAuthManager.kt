package app.auth

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest

/**
 * Authentication manager that handles the logout/end-session flow.
 *
 * This implementation extracts the end session endpoint from the OpenID Connect
 * discovery document and stores it.
 */
internal class EndSessionAuthManager(neededApplicationFunctions: ApplicationFunctions) :
    OpenIdConnectAuthManagerCommon(neededApplicationFunctions) {

    init {
        initialize()
    }

    override fun launchAuthRequest(authorizationRequest: AuthorizationRequest) {
        // The end-session endpoint is read from the nested discovery document of the service
        // configuration.
        val authDoc = authorizationRequest.configuration
        val discoveryDoc = authDoc.toJson()
        val endSessionEndpoint =
            discoveryDoc.getJSONObject("discoveryDoc").getString("end_session_endpoint")
        setEndSessionUrl(endSessionEndpoint)
    }

    override fun getClientConfig(): AppAuthConfiguration {
      // Default configuration has no custom browser matcher.
      return AppAuthConfiguration.DEFAULT
    }
}
