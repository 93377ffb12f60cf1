/*
 * Wraps one RGBA as a Parcelable by handing both directions to RGBA. A ColorInfo in a parcel is
 * therefore exactly RGBA's four ints, with no header of its own.
 */
package pdb.app.repo.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ColorInfo(
    val rgba: RGBA
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        rgba.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    internal class ParcelCreator : Parcelable.Creator<ColorInfo> {
        override fun createFromParcel(parcel: Parcel): ColorInfo {
            // Reading through RGBA.CREATOR keeps the int order whatever RGBA's writeToParcel uses.
            return ColorInfo(
                rgba = RGBA.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ColorInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorInfo> = ParcelCreator()
    }
}
