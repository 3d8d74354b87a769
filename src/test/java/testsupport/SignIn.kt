package testsupport

import android.content.Context
import android.net.Uri
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

/**
 * The sign-in service's part (it is not rebuilt): stores the tokens a finished OpenID Connect login
 * leaves, as AppAuth keeps them, for [user] (the stand-in backend takes the id token as the user).
 * Call before the app's auth manager is built, i.e. before the activity starts.
 */
fun signIn(context: Context, user: String) {
    val service = AuthorizationServiceConfiguration(Uri.parse("https://login.test/auth"), Uri.parse("https://login.test/token"))
    val request = TokenRequest.Builder(service, "client").setGrantType(GrantTypeValues.REFRESH_TOKEN).setRefreshToken("refresh").build()
    // An expiry an hour ahead keeps AppAuth from asking for a refresh at start.
    val tokens = TokenResponse.Builder(request).setTokenType("Bearer").setAccessToken("access-$user").setIdToken(user)
        .setRefreshToken("refresh").setAccessTokenExpirationTime(System.currentTimeMillis() + 3_600_000).build()
    // A null exception records the token response as a successful one.
    val state = AuthState(service).apply { update(tokens, null) }
    // commit, not apply: the state is written before the activity can read it.
    context.getSharedPreferences("authState", Context.MODE_PRIVATE).edit().putString("appAuthState", state.jsonSerializeString()).commit()
}
