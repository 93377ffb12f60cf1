/*
 * Stores a color as four int channels. writeToParcel writes them as four ints in R, G, B, A order,
 * and createFromParcel reads them back in that same order.
 */
package pdb.app.repo.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class RGBA(
    val R: Int,
    val G: Int,
    val B: Int,
    val A: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(R)
        parcel.writeInt(G)
        parcel.writeInt(B)
        parcel.writeInt(A)
    }

    override fun describeContents(): Int {
        return 0
    }

    internal class ParcelCreator : Parcelable.Creator<RGBA> {
        override fun createFromParcel(parcel: Parcel): RGBA {
            // Kotlin evaluates named arguments in written order, so the reads run R, G, B, A.
            // Reordering these lines would swap channels.
            return RGBA(
                R = parcel.readInt(),
                G = parcel.readInt(),
                B = parcel.readInt(),
                A = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RGBA?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RGBA> = ParcelCreator()
    }
}
