/*
 * Holds one podcast episode's metadata and an optional cover bitmap, and carries it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR rebuilds an episode through that constructor. equals and
 * hashCode use the same nine properties, so equal episodes hash alike. The companion also turns a
 * millisecond position into minutes-and-seconds text from string resources.
 */
package dk.jp.android.features.mediaPlayer.podcast.entities

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.watchmedier.mediawatch.R
import java.util.Date
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Podcast episode object.
 */
@Suppress("EqualsOrHashCode")
class PodcastEpisode(
    val episodeId: Int,
    val title: String,
    val description: String?,
    val date: Date?,
    val showId: Int,
    val playbackUrl: String,
    val imageUrl: String,
    val image: Bitmap?,
    val duration: Long
) : Parcelable {

    /**
     * Every constructor property takes part in equality, with date compared by Date.equals and
     * image by Bitmap.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PodcastEpisode) return false

        if (episodeId != other.episodeId) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (date != other.date) return false
        if (showId != other.showId) return false
        if (playbackUrl != other.playbackUrl) return false
        if (imageUrl != other.imageUrl) return false
        if (image != other.image) return false
        if (duration != other.duration) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field, with 0 for a null description, date or
     * image. Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = episodeId
        result = 31 * result + title.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + showId
        result = 31 * result + playbackUrl.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String {
        return "PodcastEpisode(episodeId=$episodeId, title=$title, description=$description, date=$date, showId=$showId, playbackUrl=$playbackUrl, imageUrl=$imageUrl, image=$image, duration=$duration)"
    }

    /**
     * Fields are written in the exact order the Parcel constructor reads them, so adding or moving
     * one here without the same change there shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(episodeId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeSerializable(date)
        parcel.writeInt(showId)
        parcel.writeString(playbackUrl)
        parcel.writeString(imageUrl)
        // A recycled bitmap is written as null, so the receiving side gets an episode whose image
        // is null.
        parcel.writeParcelable(image.takeIf { it != null && !it.isRecycled }, flags)
        parcel.writeLong(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null title, playbackUrl or imageUrl read back as empty strings through orEmpty, while
     * description, date and image stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readString(),
        kotlin.run {
            // On API 33+ the typed readSerializable is used with the system class loader; older
            // versions cast with as?, so a value that is not a Date becomes a null date.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readSerializable(ClassLoader.getSystemClassLoader(), Date::class.java)
            } else {
                parcel.readSerializable() as? Date
            }
        },
        parcel.readInt(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        kotlin.run {
            // The bitmap is read with Bitmap's class loader; on older versions as? turns any other
            // Parcelable into null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcel.readParcelable(Bitmap::class.java.classLoader, Bitmap::class.java)
            } else {
                parcel.readParcelable<Parcelable>(Bitmap::class.java.classLoader) as? Bitmap
            }
        },
        parcel.readLong()
    )

    /**
     * The companion is named CREATOR because Parcelable requires a static CREATOR field, and
     * Kotlin exposes a named companion as a static field of that name.
     */
    companion object CREATOR : Parcelable.Creator<PodcastEpisode> {
        override fun createFromParcel(parcel: Parcel): PodcastEpisode {
            return PodcastEpisode(parcel)
        }

        override fun newArray(size: Int): Array<PodcastEpisode?> {
            return arrayOfNulls(size)
        }

        /**
         * This is a helper function that returns the duration [position] (in milliseconds) formatted
         * as minutes and seconds with the podcast duration format string.
         * [position] is truncated to whole seconds.
         *
         * @return formatted duration, or the unknown duration text for a negative [position] or a formatting error
         */
        fun formatDuration(context: Context, position: Long): String {
            // A negative position gives the unknown-duration text, while zero formats as 0 minutes
            // and 0 seconds.
            return if (position < 0) {
                context.getString(R.string.podcast_duration_unknown)
            } else {
                // Example: 125999 ms gives 125.999, floor gives 125.0, and roundToInt gives 125
                // seconds, which is 2 minutes and 5 seconds.
                val roundPosition = floor(position / 1000.0).roundToInt() // Seconds
                val pMinutes = roundPosition / 60
                // The seconds are the remainder after whole minutes, always 0 to 59, and the
                // minutes are not capped at 59.
                val pSeconds = roundPosition - (pMinutes * 60)
                // If the resource format string does not fit two Int arguments, the exception is
                // recorded in Crashlytics and the unknown-duration text is returned instead.
                try {
                    context.getString(
                        R.string.podcast_duration_format
                    ).format(
                        pMinutes,
                        pSeconds
                    )
                } catch (e: Exception) {
                    Firebase.crashlytics.recordException(e)
                    context.getString(R.string.podcast_duration_unknown)
                }
            }
        }
    }
}
