// Stand-in sign-in service: a plain replacement for the OpenID Connect login service that the app's
// configuration names (debug/auth/OpenIdConnectConfiguration.kt), which can't be had here. An HTTPS
// server on loopback, with the certificate the build makes for 127.0.0.1 (the JVM's default
// javax.net.ssl key store, see pom.xml), that answers from each request: the discovery document,
// an authorization endpoint that redirects to the app's redirect URI with a code and the request's
// state (as if [user] had signed in at its form), a token endpoint that exchanges that code or a
// refresh token for new tokens (the id token's subject is the user), and the end-session endpoint,
// which ends the session that its id_token_hint names.
// Runs and tests point the app at it with the system property app.login.url (see [pointAppHere]).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StandInSignIn(private val port: Int = 0) {

    /** The account that signs in at the authorization endpoint's form. */
    @Volatile
    var user = "reader"

    /** "METHOD path?query" of each request, in arrival order. */
    val requestLog: MutableList<String> = CopyOnWriteArrayList()

    private class Grant(val user: String, val clientId: String, val redirectUri: String?, val nonce: String?, val challenge: String?)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private var server: HttpsServer? = null

    val baseUrl: String
        get() = "https://127.0.0.1:${server!!.address.port}/"

    fun start(): StandInSignIn {
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            .apply { httpsConfigurator = HttpsConfigurator(SSLContext.getDefault()) }
            .serving(::handle)
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Points the app's sign-in configuration at this server. */
    fun pointAppHere(): StandInSignIn {
        System.setProperty("app.login.url", baseUrl)
        return this
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        requestLog += "${exchange.requestMethod} ${path.trim('/')}" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val query = parseQuery(exchange.requestURI.rawQuery).mapValues { it.value.first() }
        val issuer = baseUrl.trimEnd('/') + path.substringBeforeLast("/protocol/openid-connect/", path.substringBefore("/.well-known/"))
        when {
            path.endsWith("/.well-known/openid-configuration") -> exchange.reply(200, discovery(issuer))
            path.endsWith("/protocol/openid-connect/auth") -> authorize(exchange, query)
            path.endsWith("/protocol/openid-connect/token") && exchange.requestMethod == "POST" ->
                token(exchange, parseQuery(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).mapValues { it.value.first() }, issuer)
            // This only checks that id_token_hint is present. No session or refresh token is ended
            // here, so refresh tokens issued earlier keep working after logout.
            path.endsWith("/protocol/openid-connect/logout") ->
                if (query["id_token_hint"].isNullOrBlank()) exchange.reply(400, error("invalid_request")) else exchange.reply(200, "{}")
            else -> exchange.reply(404)
        }
    }

    private fun discovery(issuer: String) = buildJsonObject {
        put("issuer", issuer)
        put("authorization_endpoint", "$issuer/protocol/openid-connect/auth")
        put("token_endpoint", "$issuer/protocol/openid-connect/token")
        put("end_session_endpoint", "$issuer/protocol/openid-connect/logout")
        put("jwks_uri", "$issuer/protocol/openid-connect/certs")
        put("response_types_supported", buildJsonArray { add(JsonPrimitive("code")) })
        put("subject_types_supported", buildJsonArray { add(JsonPrimitive("public")) })
        put("id_token_signing_alg_values_supported", buildJsonArray { add(JsonPrimitive("none")) })
    }.toString()

    /** Signs [user] in and sends the browser back to the app's redirect URI with a code and the request's state. */
    private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
        val redirectUri = query["redirect_uri"]
        val clientId = query["client_id"]
        if (redirectUri == null || clientId == null || query["response_type"] != "code") return exchange.reply(400, error("invalid_request"))
        val code = UUID.randomUUID().toString()
        codes[code] = Grant(user, clientId, redirectUri, query["nonce"], query["code_challenge"])
        val separator = if ('?' in redirectUri) '&' else '?'
        exchange.responseHeaders.add("Location", "$redirectUri${separator}code=$code" + (query["state"]?.let { "&state=${URLEncoder.encode(it, "UTF-8")}" } ?: ""))
        exchange.sendResponseHeaders(302, -1)
    }

    /** Exchanges an authorization code (once, for the request that got it) or a refresh token for new tokens. */
    private fun token(exchange: HttpExchange, form: Map<String, String>, issuer: String) {
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"].orEmpty())?.takeIf { grant ->
                grant.redirectUri == form["redirect_uri"] && grant.clientId == form["client_id"] &&
                    (grant.challenge == null || grant.challenge == s256(form["code_verifier"].orEmpty()))
            }
            "refresh_token" -> refreshTokens[form["refresh_token"].orEmpty()]
            else -> return exchange.reply(400, error("unsupported_grant_type"))
        } ?: return exchange.reply(400, error("invalid_grant"))
        val refreshToken = UUID.randomUUID().toString().also { refreshTokens[it] = Grant(grant.user, grant.clientId, null, null, null) }
        val now = System.currentTimeMillis() / 1000
        val idToken = jwt(buildJsonObject {
            put("iss", issuer)
            put("sub", grant.user)
            put("aud", grant.clientId)
            put("iat", now)
            put("exp", now + TOKEN_LIFETIME)
            grant.nonce?.let { put("nonce", it) }
        }.toString())
        exchange.reply(200, buildJsonObject {
            put("access_token", UUID.randomUUID().toString())
            put("token_type", "Bearer")
            put("expires_in", TOKEN_LIFETIME)
            put("refresh_token", refreshToken)
            put("id_token", idToken)
        }.toString())
    }

    /**
     * Builds an unsigned JWT (alg none, empty signature part), whereas an OpenID Connect provider
     * signs its id tokens. Nothing is served at the discovery document's jwks_uri, which gets a
     * 404.
     */
    private fun jwt(claims: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." + encoder.encodeToString(claims.toByteArray()) + "."
    }

    private fun s256(verifier: String) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun error(code: String) = buildJsonObject { put("error", code) }.toString()

    private companion object {
        const val TOKEN_LIFETIME = 300L
    }
}
