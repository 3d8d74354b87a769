/*
 * Holds a show's episode list from Spreaker and makes it Parcelable by writing its JSON as one
 * string and decoding that string back with the same Json.
 */
package dk.jp.android.entities.spreaker.showEpisodes

import android.os.Parcel
import android.os.Parcelable
import dk.jp.android.entities.spreaker.episode.Episode
import dk.jp.android.entities.spreaker.spreakerApiUrl
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl

/**
 * Spreaker's answer for a show's episodes: {"response": {"items": [...]}}. It is
 * handed to the podcast list in a Bundle, as its JSON.
 */
@Serializable
data class SpreakerShowEpisodes(val response: Response) : Parcelable {

    @Serializable
    data class Response(val items: List<Episode> = emptyList())

    override fun writeToParcel(out: Parcel, flags: Int) {
        /**
         * The whole object travels as one JSON string, which createFromParcel reads back as its
         * only value.
         */
        out.writeString(json.encodeToString(this))
    }

    override fun describeContents() = 0

    object Utils {
        fun getHttpUrlFromId(id: String): HttpUrl? = spreakerApiUrl("shows/$id/episodes")
    }

    companion object {
        /**
         * Unknown keys are skipped on decoding, so extra fields in the JSON do not make reading
         * fail.
         */
        private val json = Json { ignoreUnknownKeys = true }

        @JvmField
        val CREATOR: Parcelable.Creator<SpreakerShowEpisodes> = object : Parcelable.Creator<SpreakerShowEpisodes> {
            override fun createFromParcel(parcel: Parcel) =
                json.decodeFromString<SpreakerShowEpisodes>(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<SpreakerShowEpisodes>(size)
        }
    }
}
