/*
 * Audio clip as delivered in JSON and passed through a Parcel, holding a url, content type,
 * integer duration and metadata string.
 */
package pdb.app.repo.audios

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Audio(
    val url: String,
    @SerializedName(value = "type", alternate = ["contentType"])
    val type: String,
    val duration: Int,
    val metadata: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeInt(duration)
        parcel.writeString(metadata)
    }

    companion object CREATOR : Parcelable.Creator<Audio> {
        override fun createFromParcel(parcel: Parcel): Audio {
            // Fields are read in the order writeToParcel wrote them, and a null string in the
            // Parcel throws.
            val url = parcel.readString()!!
            val type = parcel.readString()!!
            val duration = parcel.readInt()
            val metadata = parcel.readString()!!

            return Audio(url, type, duration, metadata)
        }

        override fun newArray(size: Int): Array<Audio?> {
            return arrayOfNulls(size)
        }
    }
}
