/*
 * Groups an optional medium and an optional small SizedImage and carries them across a Parcel.
 * Each image is written as a presence int followed by its own fields, and CREATOR reads them back
 * in the same medium-then-small order.
 */
package pdb.app.repo.post

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Sizes(
    @SerializedName("medium")
    val medium: SizedImage?,
    @SerializedName("small")
    val small: SizedImage?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // A 0 marks an absent image; a 1 is followed by the image's fields inline, so medium
            // null with small present writes 0, 1, then small's five fields.
            if (medium == null) {
                writeInt(0)
            } else {
                writeInt(1)
                medium.writeToParcel(this, flags)
            }

            if (small == null) {
                writeInt(0)
            } else {
                writeInt(1)
                small.writeToParcel(this, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sizes> = object : Parcelable.Creator<Sizes> {
            override fun createFromParcel(parcel: Parcel): Sizes {
                return Sizes(
                    medium = if (parcel.readInt() == 0) null else SizedImage.CREATOR.createFromParcel(
                        parcel
                    ),
                    small = if (parcel.readInt() == 0) null else SizedImage.CREATOR.createFromParcel(
                        parcel
                    )
                )
            }

            override fun newArray(size: Int): Array<Sizes?> {
                return arrayOfNulls(size)
            }
        }
    }
}
