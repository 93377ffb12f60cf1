/*
 * Parcelable premium marker with the default id "7". Its Parcel carries only that id string.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumIRLSlot(override val id: String = "7") : PremiumID, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumIRLSlot> = object : Parcelable.Creator<PremiumIRLSlot> {
            override fun createFromParcel(parcel: Parcel): PremiumIRLSlot {
                // Restores exactly the id that was written rather than the default "7". The !!
                // holds because id is never null.
                return PremiumIRLSlot(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumIRLSlot?> = arrayOfNulls(size)
        }
    }
}
