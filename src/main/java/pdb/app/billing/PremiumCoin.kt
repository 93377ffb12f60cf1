/*
 * Parcelable premium marker with the default id "14". Its Parcel form is just the id string.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumCoin(override val id: String = "14") : PremiumID, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumCoin> = object : Parcelable.Creator<PremiumCoin> {
            override fun createFromParcel(parcel: Parcel): PremiumCoin {
                // Reads the single string that writeToParcel wrote, so the default id "14" is not
                // reapplied on the way back.
                return PremiumCoin(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumCoin?> = arrayOfNulls(size)
        }
    }

}
