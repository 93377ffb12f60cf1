/*
 * Parcelable premium marker with the default id "11". It is flattened to that one id string, and
 * CREATOR reads it back the same way.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable

data class Premium100VisibleRequest(override val id: String = "11") : PremiumID, Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Premium100VisibleRequest> = object : Parcelable.Creator<Premium100VisibleRequest> {
            override fun createFromParcel(source: Parcel): Premium100VisibleRequest {
                // Reads back the stored id, so a non-default id survives the round trip instead of
                // resetting to "11".
                return Premium100VisibleRequest(source.readString()!!)
            }

            override fun newArray(size: Int): Array<Premium100VisibleRequest?> = arrayOfNulls(size)
        }
    }
}
