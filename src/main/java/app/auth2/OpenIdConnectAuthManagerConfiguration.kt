package app.auth2

/**
 * Configuration for OpenID Connect authentication.
 *
 * @property uiLocale The UI locale.
 * @property oAuth_discoveryConfig The OIDC discovery configuration.
 * @property oAuth_clientID The OAuth client ID.
 * @property oAuth_site The OAuth site.
 * @property oAuth_redirectURI The OAuth redirect URI.
 * @property oAuth_logoutUrl The OAuth logout URL.
 * @property oAuth_scopes The set of scopes to request.
 * @property connectionErrorMessage The connection error message.
 * @property anErrorHasOccurredMessage The generic error message.
 * @property bffHost The host for the BFF to use.
 * @property bffApiVersion The BFF API version to use.
 * @property siteName The site name.
 */
data class OpenIdConnectAuthManagerConfiguration(
    val uiLocale: String,
    val oAuth_discoveryConfig: String,
    val oAuth_clientID: String,
    val oAuth_site: String,
    val oAuth_redirectURI: String,
    val oAuth_logoutUrl: String,
    val oAuth_scopes: Set<String>,
    val connectionErrorMessage: String,
    val anErrorHasOccurredMessage: String,
    val bffHost: String,
    val bffApiVersion: String,
    val siteName: String,
) {
    /**
     * Empty companion so extension functions can be declared on the type itself.
     */
    companion object {}
}
