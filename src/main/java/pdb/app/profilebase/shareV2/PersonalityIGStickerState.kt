/*
 * Parcelable sticker state holding a name and a list of CoverName entries, flattened as the name,
 * a count, then each cover's strings.
 */
package pdb.app.profilebase.shareV2

import android.os.Parcel
import android.os.Parcelable

data class PersonalityIGStickerState(
    val name: String,
    val covers: ArrayList<CoverName>
) : Parcelable, IInstagramStorySticker {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.let {
            // For example, two covers are written as name, 2, then four strings; this count tells
            // the reader how many CoverName records to consume.
            val j = it.readInt()
            ArrayList<CoverName>(j).apply {
                repeat(j) {
                    add(CoverName(parcel))
                }
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(covers.size)
        covers.forEach {
            // Each cover is written inline, with no marker, in list order.
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PersonalityIGStickerState> {
            override fun createFromParcel(parcel: Parcel) = PersonalityIGStickerState(parcel)

            override fun newArray(i: Int) = arrayOfNulls<PersonalityIGStickerState>(i)
        }
    }
}
