/*
 * Carries one image's small URL, big URL and caption between components as a Parcelable, so it can
 * be stored in a fragment's argument Bundle.
 */
package dk.jp.android.features.imageView

import android.os.Parcel
import android.os.Parcelable

class ImageItem(var smallUrl: String?, var bigUrl: String?, var caption: String?) :
    Parcelable {

    constructor(parcel: Parcel) : this(
        smallUrl = parcel.readString(),
        bigUrl = parcel.readString(),
        caption = parcel.readString()
    )

    /**
     * Fields are written in the same order that the Parcel constructor reads them back; reordering
     * either side would swap values, while null strings round-trip as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(smallUrl)
        parcel.writeString(bigUrl)
        parcel.writeString(caption)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel): ImageItem {
            return ImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
