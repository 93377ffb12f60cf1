/*
 * Data behind the profile sticker: an image model, a title and a subtitle, parceled as three
 * strings in declaration order, with a CREATOR to rebuild it.
 */
package pdb.app.profilebase.shareV2

import android.os.Parcel
import android.os.Parcelable

data class ProfileInstagramStickerState(
    val imageModel: String,
    val title: String,
    val subtitle: String
) : IInstagramStorySticker {
    /**
     * Must read the three strings in exactly the order writeToParcel writes them; a null in the
     * parcel throws on !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageModel)
        parcel.writeString(title)
        parcel.writeString(subtitle)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileInstagramStickerState> {
            override fun createFromParcel(parcel: Parcel) = ProfileInstagramStickerState(parcel)

            override fun newArray(i: Int) = arrayOfNulls<ProfileInstagramStickerState>(i)
        }
    }
}
