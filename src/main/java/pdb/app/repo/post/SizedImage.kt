/*
 * Describes one image with its pixel size, returned as a PreviewImage whose origin and thumbnail
 * URLs are both picURL. It is written to a Parcel field by field, and CREATOR reads the fields
 * back in the same order, so the two methods must be changed together.
 */
package pdb.app.repo.post

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.repo.common.PreviewImage

@Keep
data class SizedImage(
    @SerializedName("height")
    val h: Double,
    @SerializedName("picURL")
    val picURL: String,
    @SerializedName("type")
    override val type: String,
    @SerializedName("width")
    val w: Double,
    override val isGiphy: Boolean = false,
) : PreviewImage {

    override val originUrl: String
        get() = picURL
    override val thumbUrl: String
        get() = picURL
    /**
     * Truncates the JSON double, so 720.9 becomes 720.
     */
    override val height: Int
        get() = h.toInt()
    override val width: Int
        get() = w.toInt()
    /**
     * Divides as Float, so width 1080 and height 720 give 1.5; a height of 0 yields Infinity or
     * NaN rather than an exception.
     */
    override val whRatio: Float
        get() = width / height.toFloat()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeDouble(h)
            writeString(picURL)
            writeString(type)
            writeDouble(w)
            // A Boolean is stored as the int 1 or 0, and createFromParcel reads any nonzero value
            // as true.
            writeInt(if (isGiphy) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SizedImage> = object : Parcelable.Creator<SizedImage> {
            override fun createFromParcel(parcel: Parcel): SizedImage {
                return SizedImage(
                    h = parcel.readDouble(),
                    picURL = parcel.readString()!!,
                    type = parcel.readString()!!,
                    w = parcel.readDouble(),
                    isGiphy = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<SizedImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
