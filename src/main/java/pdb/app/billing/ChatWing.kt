/*
 * A WingType holding three ints, parcelled by hand; the creator must read them in the order
 * writeToParcel writes them: drawableId, titleRes, then descRes.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class ChatWing(
    val drawableId: Int,
    val titleRes: Int,
    val descRes: Int
) : WingType {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(drawableId)
        out.writeInt(titleRes)
        out.writeInt(descRes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatWing> = ChatWingCreator()
    }

    class ChatWingCreator : Parcelable.Creator<ChatWing> {
        override fun createFromParcel(source: Parcel): ChatWing {
            // Reads fill constructor arguments left to right, so reordering the writes would
            // silently swap values, since all three are ints.
            return ChatWing(source.readInt(), source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<ChatWing?> {
            return arrayOfNulls(size)
        }
    }
}
