/*
 * Wraps a caller-supplied id as a Parcelable PremiumID; unlike the other PremiumID classes here,
 * it has no default id, so one must always be passed.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumSuperChats(override val id: String) : PremiumID {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumSuperChats> = object
            : Parcelable.Creator<PremiumSuperChats> {
            override fun createFromParcel(parcel: Parcel): PremiumSuperChats {
                // Reads back the one string that writeToParcel wrote; a null value fails the !!
                // assertion.
                return PremiumSuperChats(id = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumSuperChats?> = arrayOfNulls(size)
        }
    }
}
