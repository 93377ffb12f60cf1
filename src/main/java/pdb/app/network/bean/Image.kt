/*
 * Image URL that Gson parses and Android passes around as a Parcelable.
 */
package pdb.app.network.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Image(@SerializedName(value = "picURL", alternate = ["resourceURL"]) val picURL: String) :
    Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(picURL)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            // Reads back the single string that writeToParcel wrote; the !! throws if that string
            // was null.
            override fun createFromParcel(parcel: Parcel) =
                Image(parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Image>(size)
        }
    }
}
