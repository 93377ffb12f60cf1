/*
 * Parcelable pair of an image model string and an mbti string, which the sticker state classes
 * nest inside their own parcels.
 */
package pdb.app.profilebase.shareV2

import android.os.Parcel
import android.os.Parcelable

data class CoverName(
    val imageModel: String,
    val mbti: String,
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; a null string in the parcel throws
     * on !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageModel)
        parcel.writeString(mbti)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CoverName> {
            override fun createFromParcel(parcel: Parcel) = CoverName(parcel)

            override fun newArray(i: Int) = arrayOfNulls<CoverName>(i)
        }
    }
}
