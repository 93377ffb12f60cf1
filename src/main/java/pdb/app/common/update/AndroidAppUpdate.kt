/*
 * Holds one app-update description and lets it travel through a Bundle as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must write and read the same eight fields in the same
 * order, since a Parcel stores values by position, not by name; adding or reordering a field means
 * changing both sides together.
 */
package pdb.app.common.update

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AndroidAppUpdate(
    val versionCode: Int,
    val changeLog: String,
    val title: String?,
    val targetUrl: String?,
    val isForce: Boolean,
    val isInternal: Boolean,
    val displayGapMin: Long,
    val appLogo: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AndroidAppUpdate> {
            override fun createFromParcel(parcel: Parcel): AndroidAppUpdate {
                return AndroidAppUpdate(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<AndroidAppUpdate?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(versionCode)
        parcel.writeString(changeLog)
        parcel.writeString(title)
        parcel.writeString(targetUrl)
        parcel.writeInt(if (isForce) 1 else 0)
        parcel.writeInt(if (isInternal) 1 else 0)
        parcel.writeLong(displayGapMin)
        parcel.writeString(appLogo)
    }
}
