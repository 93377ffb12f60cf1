/*
 * Parcelable premium marker with the default id "13". Only the id string goes into the Parcel.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumHideOnline(
    override val id: String = "13"
) : PremiumID, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumHideOnline> = object : Parcelable.Creator<PremiumHideOnline> {
            override fun createFromParcel(source: Parcel): PremiumHideOnline {
                // The !! relies on writeToParcel always writing the non-null id. Any id value,
                // default or not, comes back unchanged.
                return PremiumHideOnline(source.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumHideOnline?> = arrayOfNulls(size)
        }
    }
}
