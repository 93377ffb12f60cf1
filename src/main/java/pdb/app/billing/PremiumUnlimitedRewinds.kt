/*
 * Represents a premium feature as a Parcelable PremiumID with a default id of "8", carrying only
 * that id through a Parcel.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumUnlimitedRewinds(
    override val id: String = "8"
) : PremiumID {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumUnlimitedRewinds> =
            object : Parcelable.Creator<PremiumUnlimitedRewinds> {
                // Rebuilds the object from the one string that writeToParcel wrote; a null read
                // throws rather than falling back to "8".
                override fun createFromParcel(parcel: Parcel): PremiumUnlimitedRewinds {
                    return PremiumUnlimitedRewinds(id = parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<PremiumUnlimitedRewinds?> = arrayOfNulls(size)
            }
    }
}
