/*
 * Parcelable wrapper around a single Int color, written to and read from a Parcel as one int.
 */
package pdb.app.profilebase.shareV2

import android.os.Parcel
import android.os.Parcelable

data class InstagramShareBGBundle(val color: Int) : Parcelable {

    /**
     * Reads the one int that writeToParcel writes; the two must change together if fields are
     * added.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(color)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InstagramShareBGBundle> {
            override fun createFromParcel(parcel: Parcel) = InstagramShareBGBundle(parcel)

            override fun newArray(i: Int) = arrayOfNulls<InstagramShareBGBundle>(i)
        }
    }
}
