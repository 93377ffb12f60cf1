/*
 * Holds a single id as a PremiumID. It compares and hashes by that id alone and parcels it as one
 * string.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

class PremiumNoAD(override val id: String = "6") : PremiumID, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and hashCode depend only on id, so two instances with the same id match in sets and
     * maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PremiumNoAD) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "PremiumNoAD(id=$id)"
    }

    companion object CREATOR : Parcelable.Creator<PremiumNoAD> {
        override fun createFromParcel(parcel: Parcel): PremiumNoAD {
            // The id is the only field written, so it is the only one read back.
            return PremiumNoAD(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PremiumNoAD?> {
            return arrayOfNulls(size)
        }
    }
}
