/*
 * Holds the image, text and action of a featured item and makes it Parcelable so it can be passed
 * between Android components. writeToParcel writes the seven fields in a fixed order, and
 * InfoCreator.createFromParcel reads them back in that same order, so the two must always change
 * together. equals and hashCode compare every field by value.
 */
package pdb.app.common.featured

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class FeatureInfo(
    val imageUrl: String?,
    val fallbackImageRes: Int?,
    val title: CharSequence?,
    val desc: CharSequence?,
    val goAction: String,
    val kvKey: String,
    val actionText: String?
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Title and desc go through TextUtils.writeToParcel, which keeps CharSequence spans that plain
     * writeString would not carry.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(imageUrl)
            // presence flag, followed by the value when present
            if (fallbackImageRes == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(fallbackImageRes)
            }
            TextUtils.writeToParcel(title, out, flags)
            TextUtils.writeToParcel(desc, out, flags)
            writeString(goAction)
            writeString(kvKey)
            writeString(actionText)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureInfo) return false

        if (imageUrl != other.imageUrl) return false
        if (fallbackImageRes != other.fallbackImageRes) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (goAction != other.goAction) return false
        if (kvKey != other.kvKey) return false
        if (actionText != other.actionText) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is mixed in with the usual 31 multiplier, and null counts as 0, so instances
        // that are equal under equals get the same hash.
        var result = imageUrl?.hashCode() ?: 0
        result = 31 * result + (fallbackImageRes?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + goAction.hashCode()
        result = 31 * result + kvKey.hashCode()
        result = 31 * result + (actionText?.hashCode() ?: 0)
        return result
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<FeatureInfo> = InfoCreator()
    }

    class InfoCreator : Parcelable.Creator<FeatureInfo> {

        override fun createFromParcel(parcel: Parcel): FeatureInfo {
            // Reads the values in the order writeToParcel wrote them. For fallbackImageRes, the
            // first int is the presence flag: 0 gives null, while 1 followed by 42 gives 42.
            // goAction and kvKey are non-null, so a null string read for either of them throws.
            return FeatureInfo(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FeatureInfo?> = arrayOfNulls(size)
    }

    override fun toString(): String {
        return "FeatureInfo(imageUrl=$imageUrl, fallbackImageRes=$fallbackImageRes, title=$title, desc=$desc, goAction=$goAction, kvKey=$kvKey, actionText=$actionText)"
    }
}
