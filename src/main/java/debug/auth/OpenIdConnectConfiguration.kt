package debug.auth

import android.content.Context
import app.auth2.OpenIdConnectAuthManagerConfiguration
import config.AppConfig
import dk.watchmedier.mediawatch.R

/**
 * Builds the sign-in configuration; constants are fixed and only scopes and the two messages
 * depend on runtime values.
 */
fun OpenIdConnectAuthManagerConfiguration.Companion.createConfiguration(context: Context): OpenIdConnectAuthManagerConfiguration {
	// Argument order must match the constructor's positional parameters; swapping two strings
	// compiles but misconfigures sign-in.
	return OpenIdConnectAuthManagerConfiguration(
		"da",
		"https://login.publisher.example/auth/realms/publisher/.well-known/openid-configuration",
		"YOUR_CLIENT_ID",
		"newsapp.example",
		"example.publisher.newsapp://oauth-callback/",
		"https://login.publisher.example/auth/realms/publisher/protocol/openid-connect/logout",
		AppConfig.oAuth_scopes.toHashSet(),
		context.getString(R.string.authmanager_connection_error_message),
		context.getString(R.string.loading_general_error),
		"app-bff.aws.mediagroup.example",
		"ONE",
		"newsapp"
	)
}
