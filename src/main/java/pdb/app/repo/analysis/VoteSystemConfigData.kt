/*
 * JSON payload for one vote system, as an id, a system name and its personalities, that can also
 * be written to and rebuilt from a Parcel. The same fields are written and read in the same order.
 */
package pdb.app.repo.analysis

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import pdb.app.repo.Personality

@Keep
data class VoteSystemConfigData(
    @SerializedName("id")
    val id: String,
    @SerializedName("personalities")
    val personalities: List<Personality>,
    @SerializedName("system")
    val system: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)

        // The personalities are stored as a count followed by each one's fields written inline, so
        // no class name is recorded and the reader must use Personality.CREATOR.
        parcel.writeInt(personalities.size)
        personalities.forEach {
            it.writeToParcel(parcel, flags)
        }

        parcel.writeString(system)
    }

    companion object CREATOR : Parcelable.Creator<VoteSystemConfigData> {
        override fun createFromParcel(parcel: Parcel): VoteSystemConfigData {
            // A null id or system string in the Parcel fails with an exception rather than
            // producing a partial object.
            val id = parcel.readString()!!

            val size = parcel.readInt()
            // An incoming count of 0 yields an empty list, never null.
            val personalities = arrayListOf<Personality>()
            for (i in 0 until size) {
                personalities.add(Personality.CREATOR.createFromParcel(parcel))
            }

            val system = parcel.readString()!!

            return VoteSystemConfigData(id, personalities, system)
        }

        override fun newArray(size: Int): Array<VoteSystemConfigData?> {
            return arrayOfNulls(size)
        }
    }
}
