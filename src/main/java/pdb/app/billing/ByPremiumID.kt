/*
 * A PremiumID holding only a string id, parcelled by hand: writeToParcel writes the id and the
 * creator reads it back.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class ByPremiumID(
    override val id: String = "0"
) : PremiumID {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ByPremiumID> = ByPremiumIDCreator()
    }

    class ByPremiumIDCreator : Parcelable.Creator<ByPremiumID> {
        override fun createFromParcel(source: Parcel): ByPremiumID {
            // The id is a non-null String, so a parcel from writeToParcel holds a string here; a
            // null read would make !! throw.
            return ByPremiumID(source.readString()!!)
        }

        override fun newArray(size: Int): Array<ByPremiumID?> {
            return arrayOfNulls(size)
        }
    }
}
