/*
 * Parcelable premium marker with the default id "5". Its Parcel holds only the id string written
 * by writeToParcel.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class PremiumBubbles(override val id: String = "5") : PremiumID, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumBubbles> = object : Parcelable.Creator<PremiumBubbles> {
            override fun createFromParcel(parcel: Parcel): PremiumBubbles {
                // The stored id is restored, not the default, and the !! relies on writeToParcel
                // never writing null.
                return PremiumBubbles(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PremiumBubbles?> = arrayOfNulls(size)
        }
    }

}
