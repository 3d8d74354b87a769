package app.auth

import dm.b_2

/**
 * Calls initialize in init, so setup runs during construction, before any subclass fields are set.
 */
class OpenIdConnectAuthManager(neededApplicationFunctions: ApplicationFunctions) :
	OpenIdConnectAuthManagerCommon(neededApplicationFunctions) {

	init {
		initialize()
	}

	public override fun getClientConfig():  b_2 {
		return b_2.d
	}

	public override fun launchAuthRequest(authorizationRequest: dm.f_2) {
		setAuthCallback(
			net.openid.appauth.d_2(
				applicationFunctions.getApplicationContext(),
				getClientConfig()
			)
				.b(
					redirectUri
				)
				.a()
		)

		// Limits the auth intent to the saved browser package; safe call skips this when no
		// callback exists.
		authCallback?.a?.setPackage(getSavedBrowserPackageName())
	}
}
