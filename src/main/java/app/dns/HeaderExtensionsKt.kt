package app.dns

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Adds the query parameter only when the value is non-null and not blank; otherwise returns the
 * builder unchanged.
 */
fun HttpUrl.Builder.addOkHttpHeaderIfValid(
    name: String,
    value: String?
): HttpUrl.Builder = if (value != null && !value.isBlank())
        addQueryParameter(
            name,
            value
        )
    else
        this

/**
 * Same rule as above: null or blank values are skipped.
 */
fun Request.Builder.addRequestHeaderIfValid(
    name: String,
    value: String?
): Request.Builder = if (value != null && !value.isBlank())
        addHeader(
            name,
            value
        )
    else
        this
