/*
 * Parcelable premium marker whose id defaults to "16". Its Parcel form is that single id string.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class NearbyUnlockAll(
    override val id: String = "16"
) : PremiumID, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbyUnlockAll> = object : Parcelable.Creator<NearbyUnlockAll> {
            override fun createFromParcel(source: Parcel): NearbyUnlockAll {
                // The !! holds because writeToParcel always writes the non-null id, and a
                // non-default id is restored as is.
                return NearbyUnlockAll(source.readString()!!)
            }

            override fun newArray(size: Int): Array<NearbyUnlockAll?> = arrayOfNulls(size)
        }
    }

}
