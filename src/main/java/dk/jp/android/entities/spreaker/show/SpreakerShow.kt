/*
 * Decodes Spreaker's answer for one show down to its title and optional image URL, and builds the
 * URL that answer is fetched from.
 */
package dk.jp.android.entities.spreaker.show

import dk.jp.android.entities.spreaker.spreakerApiUrl
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import okhttp3.HttpUrl

/**
 * Spreaker's answer for one show: {"response": {"show": {...}}}.
 */
@Serializable
data class SpreakerShow(val response: Response) {

    @Serializable
    data class Response(val show: Show)

    @Serializable
    data class Show(
        val title: String,
        @SerialName("image_url") val imageUrl: String? = null
    )

    object Utils {
        /**
         * Null when the configured base URL does not parse.
         */
        fun getHttpUrlFromId(id: String): HttpUrl? = spreakerApiUrl("shows/$id")
    }
}
