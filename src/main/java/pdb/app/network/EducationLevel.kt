/*
 * An education level with id and level text, made Parcelable by hand so it can pass through
 * Android Parcels.
 */
package pdb.app.network

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EducationLevel(
    val id: String,

    val level: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(level)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EducationLevel> {
            // Reads both strings in the order writeToParcel wrote them; a null string throws at
            // !!.
            override fun createFromParcel(parcel: Parcel) = EducationLevel(
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<EducationLevel?>(size)
        }
    }
}
