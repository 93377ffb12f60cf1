/*
 * Holds one filter entry and makes it Parcelable so it can be passed in Android Bundles or
 * Intents. writeToParcel and CREATOR.createFromParcel must handle the six fields in the same
 * order.
 */
package pdb.app.repo.typology

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import pdb.app.network.bean.Image

@Keep
data class Filter(val compatibility: String?,
                  val emoji: String,
                  val id: String,
                  val image: Image?,
                  val isMe: Boolean,
                  val personality: String) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Filter> {
        override fun createFromParcel(parcel: Parcel): Filter {
            // Reads the fields in the exact order writeToParcel wrote them. The !! calls throw if
            // emoji, id or personality come back null.
            return Filter(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readParcelable(Filter::class.java.classLoader),
                    parcel.readInt() != 0,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Filter?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(compatibility)
        parcel.writeString(emoji)
        parcel.writeString(id)
        parcel.writeParcelable(image, flags)
        // The Boolean is stored as an int: true is written as 1, and createFromParcel treats any
        // nonzero value as true.
        parcel.writeInt(if (isMe) 1 else 0)
        parcel.writeString(personality)
    }

    override fun describeContents(): Int {
        return 0
    }
}
