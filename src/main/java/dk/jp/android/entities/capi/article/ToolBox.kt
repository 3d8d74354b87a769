/*
 * Holds the embed and tool code strings of an article tool box, mapped to upper-case keys for both
 * kotlinx.serialization and Firestore, and flattened into an Android Parcel. writeToParcel writes
 * the seven strings in constructor order, and CREATOR reads them back by position in that same
 * order, so the two must change together.
 */
package dk.jp.android.entities.capi.article

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Firestore skips document fields that have no matching property; since every parameter has a
 * default, a no-argument constructor exists for it to use.
 */
@IgnoreExtraProperties
@Serializable
data class ToolBox(
        @SerialName("ID")
        @get:PropertyName("ID")
        @set:PropertyName("ID")
        var id: String? = null,
        @SerialName("EMBEDDEDCODE")
        @get:PropertyName("EMBEDDEDCODE")
        @set:PropertyName("EMBEDDEDCODE")
        var embeddedCode: String? = null,
        @SerialName("FACEBOOKEMBEDCODE")
        @get:PropertyName("FACEBOOKEMBEDCODE")
        @set:PropertyName("FACEBOOKEMBEDCODE")
        var facebookEmbedCode: String? = null,
        @SerialName("OTHERTOOLSCODE")
        @get:PropertyName("OTHERTOOLSCODE")
        @set:PropertyName("OTHERTOOLSCODE")
        var otherToolsCode: String? = null,
        @SerialName("SOCIALMEDIAEMBEDDEDCODE")
        @get:PropertyName("SOCIALMEDIAEMBEDDEDCODE")
        @set:PropertyName("SOCIALMEDIAEMBEDDEDCODE")
        var socialMediaEmbeddedCode: String? = null,
        @SerialName("TOOLBOXSOURCE")
        @get:PropertyName("TOOLBOXSOURCE")
        @set:PropertyName("TOOLBOXSOURCE")
        var toolboxSource: String? = null,
        @SerialName("WATCHEMBEDDEDCODE")
        @get:PropertyName("WATCHEMBEDDEDCODE")
        @set:PropertyName("WATCHEMBEDDEDCODE")
        var watchEmbeddedCode: String? = null
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * writeString accepts null, so missing values come back as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(embeddedCode)
        out.writeString(facebookEmbedCode)
        out.writeString(otherToolsCode)
        out.writeString(socialMediaEmbeddedCode)
        out.writeString(toolboxSource)
        out.writeString(watchEmbeddedCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToolBox> = object : Parcelable.Creator<ToolBox> {
            override fun createFromParcel(`in`: Parcel): ToolBox {
                // Reads are positional and follow the write order, so id comes first and
                // watchEmbeddedCode last.
                return ToolBox(
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString(),
                        `in`.readString()
                )
            }

            // Each slot starts as null until the Parcel framework fills it.
            override fun newArray(size: Int): Array<ToolBox?> {
                return arrayOfNulls(size)
            }
        }
    }
}
