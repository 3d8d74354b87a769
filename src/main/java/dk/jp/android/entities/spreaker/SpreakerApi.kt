package dk.jp.android.entities.spreaker

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * A URL of Spreaker's public API (version 2). The system property app.spreaker.url, when set,
 * gives another base URL for it.
 */
internal fun spreakerApiUrl(path: String): HttpUrl? =
    (System.getProperty("app.spreaker.url") ?: "https://api.spreaker.com/").toHttpUrlOrNull()
        ?.newBuilder()
        ?.addPathSegments("v2/$path")
        ?.build()
