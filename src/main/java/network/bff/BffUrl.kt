package network.bff

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Starts a backend URL. The calls name the backend's host in several spellings; they are the same
 * backend. When the system property app.bff.url holds a base URL (scheme, host, port and an
 * optional path prefix), every call goes there; otherwise to the host the call names, over https.
 */
fun bffUrlBuilder(defaultHost: String): HttpUrl.Builder =
    (System.getProperty("app.bff.url")?.toHttpUrlOrNull()
        ?: HttpUrl.Builder().scheme("https").host(defaultHost).build())
        .newBuilder()
