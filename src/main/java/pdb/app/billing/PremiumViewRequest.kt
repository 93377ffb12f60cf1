/*
 * Represents a premium feature as a Parcelable PremiumID with a default id of "0", serialised as
 * that single string.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumViewRequest(
    override val id: String = "0"
) : PremiumID {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumViewRequest> = object
            : Parcelable.Creator<PremiumViewRequest> {
            override fun createFromParcel(parcel: Parcel): PremiumViewRequest {
                // Reads the id written by writeToParcel; the !! assertion throws if the parcel
                // holds a null string here.
                return PremiumViewRequest(id = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumViewRequest?> = arrayOfNulls(size)
        }
    }
}
