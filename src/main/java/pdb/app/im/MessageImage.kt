/*
 * Holds one chat image's URLs and size, passes it through a Parcel, and gives it hand-written
 * value equality. writeToParcel and createFromParcel must use the same field order, because the
 * parcel stores values by position only.
 */
package pdb.app.im

import android.os.Parcel
import android.os.Parcelable
import pdb.app.repo.common.PreviewImage

class MessageImage(
    override val thumbUrl: String?,
    override val originUrl: String,
    override val whRatio: Float,
    override val width: Int,
    override val height: Int,
    override val type: String,
    override val isGiphy: Boolean,
) : PreviewImage {
    companion object CREATOR : Parcelable.Creator<MessageImage> {
        override fun createFromParcel(parcel: Parcel): MessageImage {
            return MessageImage(
                thumbUrl = parcel.readString(),
                originUrl = parcel.readString()!!,
                whRatio = parcel.readFloat(),
                width = parcel.readInt(),
                height = parcel.readInt(),
                type = parcel.readString()!!,
                isGiphy = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<MessageImage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(thumbUrl)
        out.writeString(originUrl)
        out.writeFloat(whRatio)
        out.writeInt(width)
        out.writeInt(height)
        out.writeString(type)
        out.writeInt(if (isGiphy) 1 else 0)
    }

    override fun toString(): String {
        return "MessageImage(thumbUrl=$thumbUrl, originUrl=$originUrl, whRatio=$whRatio, width=$width, height=$height, type=$type, isGiphy=$isGiphy)"
    }


    override fun hashCode(): Int {
        // Combines the fields with the usual 31 multiplier, and a null thumbUrl contributes 0.
        var result = thumbUrl?.hashCode() ?: 0
        result = 31 * result + originUrl.hashCode()
        result = 31 * result + whRatio.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + isGiphy.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageImage) return false

        if (thumbUrl != other.thumbUrl) return false
        if (originUrl != other.originUrl) return false
        // Using compareTo instead of == makes NaN equal to NaN and makes 0.0f differ from -0.0f,
        // which agrees with the Float.hashCode used in hashCode.
        if (whRatio.compareTo(other.whRatio) != 0) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (type != other.type) return false
        if (isGiphy != other.isGiphy) return false

        return true
    }
}
