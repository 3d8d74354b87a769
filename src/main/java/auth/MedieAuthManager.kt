package auth

import app.auth.OpenIdConnectAuthManager

/**
 * The login that AppModule builds when AppConfig.useMedieLogin is set: the OpenID Connect login
 * whose logout opens the logout page in a browser tab.
 */
typealias MedieAuthManager = OpenIdConnectAuthManager
