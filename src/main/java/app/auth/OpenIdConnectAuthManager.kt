/*
 * Concrete OpenID Connect manager that uses AppAuth's default configuration and opens the
 * authorization page in a Custom Tab built for the redirect URI. Construction runs the inherited
 * initialize step.
 */
package app.auth

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService

class OpenIdConnectAuthManager(neededApplicationFunctions: ApplicationFunctions) :
	OpenIdConnectAuthManagerCommon(neededApplicationFunctions) {

	init {
		initialize()
	}

	public override fun getClientConfig():  AppAuthConfiguration {
		return AppAuthConfiguration.DEFAULT
	}

	public override fun launchAuthRequest(authorizationRequest: AuthorizationRequest) {
		setAuthCallback(
			AuthorizationService(
				getApplicationFunctions().getApplicationContext(),
				getClientConfig()
			)
				.createCustomTabsIntentBuilder(
					redirectUri
				)
				.build()
		)

		// Pins the intent to the saved browser package; a null package leaves it unrestricted.
		authCallback?.intent?.setPackage(getSavedBrowserPackageName())
	}
}
