/*
 * Represents one premium feature as a Parcelable PremiumID whose id defaults to "2" when none is
 * given.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumPowerPDBServer(
    override val id: String = "2"
) : PremiumID {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumPowerPDBServer> = object
            : Parcelable.Creator<PremiumPowerPDBServer> {
            override fun createFromParcel(parcel: Parcel): PremiumPowerPDBServer {
                // Restores the single string written by writeToParcel; a null read throws through
                // the !! assertion instead of falling back to the default id.
                return PremiumPowerPDBServer(id = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumPowerPDBServer?> = arrayOfNulls(size)
        }
    }
}
