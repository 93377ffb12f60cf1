/*
 * Carries a function name, link and pattern text, and can travel through Android Parcels:
 * writeToParcel writes the three strings in order, and the nested creator reads them back in that
 * same order.
 */
package pdb.app.repo.post

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ContentFunction(
    val function: String,
    val link: String,
    val patternText: String
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeString(function)
        out.writeString(link)
        out.writeString(patternText)
    }

    class ContentFunctionParcelCreator : Parcelable.Creator<ContentFunction> {
        /**
         * Reads the strings in the same order writeToParcel wrote them; a null string throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): ContentFunction {
            return ContentFunction(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ContentFunction?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentFunction> = ContentFunctionParcelCreator()
    }
}
