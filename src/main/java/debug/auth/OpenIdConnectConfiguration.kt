package debug.auth

import android.content.Context
import app.auth2.OpenIdConnectAuthManagerConfiguration
import config.AppConfig
import dk.watchmedier.mediawatch.R

/**
 * Builds the sign-in configuration; constants are fixed and only scopes and the two messages
 * depend on runtime values. The system property app.login.url, when set, gives another base URL
 * for the sign-in service (its discovery document and end-session address).
 */
fun OpenIdConnectAuthManagerConfiguration.Companion.createConfiguration(context: Context): OpenIdConnectAuthManagerConfiguration {
	// Argument order must match the constructor's positional parameters; swapping two strings
	// compiles but misconfigures sign-in.
	val loginUrl = System.getProperty("app.login.url") ?: "https://login.publisher.example/"
	return OpenIdConnectAuthManagerConfiguration(
		"da",
		"${loginUrl}auth/realms/publisher/.well-known/openid-configuration",
		"YOUR_CLIENT_ID",
		"newsapp.example",
		"example.publisher.newsapp://oauth-callback/",
		"${loginUrl}auth/realms/publisher/protocol/openid-connect/logout",
		AppConfig.oAuth_scopes.toHashSet(),
		context.getString(R.string.authmanager_connection_error_message),
		context.getString(R.string.loading_general_error),
		"app-bff.aws.mediagroup.example",
		"ONE",
		"newsapp"
	)
}
