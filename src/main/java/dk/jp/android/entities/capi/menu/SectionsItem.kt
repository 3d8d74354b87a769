package dk.jp.android.entities.capi.menu

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One menu entry: its title, the url or id it opens, its type, and nested entries. Entries the app
 * adds itself carry a string resource instead of a title.
 */
@IgnoreExtraProperties
@Serializable
data class SectionsItem(
    var children: List<SectionsItem>? = null,
    var type: String? = null,
    var title: String? = null,
    var url: String? = null,
    @get:Exclude @Transient @StringRes
    var titleStringResource: Int? = null
) : Parcelable {

    /**
     * The resource title wins over the menu's own title; without either the title is empty.
     */
    fun getDisplayTitle(context: Context?): String =
        titleStringResource?.let { context?.getString(it) } ?: title ?: ""

    /**
     * Fields must be written in the order createFromParcel reads them as constructor arguments.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null children list is written as a marker and read back as null, not empty.
        out.writeTypedList(children)
        out.writeString(type)
        out.writeString(title)
        out.writeString(url)
        // Excluded from Firestore and JSON but parcelled; writeValue keeps a null id null, and
        // readValue returns it as Int?.
        out.writeValue(titleStringResource)
    }

    /**
     * 0: the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SectionsItem> = object : Parcelable.Creator<SectionsItem> {
            override fun createFromParcel(parcel: Parcel) = SectionsItem(
                parcel.createTypedArrayList(CREATOR),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?
            )

            override fun newArray(size: Int) = arrayOfNulls<SectionsItem>(size)
        }
    }
}
