/*
 * Parcelable sticker state with a name, a subtitle and a CoverName list, flattened as two strings,
 * a cover count, then each cover's own strings.
 */
package pdb.app.profilebase.shareV2

import android.os.Parcel
import android.os.Parcelable

data class ProfileListStickerState(
    val name: String,
    val subtitle: String,
    val covers: ArrayList<CoverName>
) : Parcelable, IInstagramStorySticker {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.let {
            // The count is read after both strings; for example, three covers yield name,
            // subtitle, 3, then six strings consumed by CoverName(parcel).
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
        parcel.writeString(subtitle)
        parcel.writeInt(covers.size)
        // Covers are written inline in list order, so reading them back restores the same order.
        covers.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileListStickerState> {
            override fun createFromParcel(parcel: Parcel) = ProfileListStickerState(parcel)

            override fun newArray(i: Int) = arrayOfNulls<ProfileListStickerState>(i)
        }
    }
}
