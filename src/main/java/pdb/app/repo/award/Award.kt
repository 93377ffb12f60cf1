/*
 * Describes an award with its media, name, title, price and reward amounts, and makes it
 * parcelable. writeToParcel and CREATOR walk the fields in the same order. The nullable count is
 * written as a flag followed by the value, so a null count survives the round trip.
 */
package pdb.app.repo.award

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlin.math.floor

@Keep
data class Award(
    val id: String,
    val preview: String?,
    val lottie: String?,
    val name: String,
    val title: String,
    val price: Double,
    val rewards: Double,
    val count: Int? = 0,
) : Parcelable {

    /**
     * floor rounds toward negative infinity before truncating, so 9.99 gives 9 and -0.5 gives -1.
     * Values beyond Int range clamp to the Int limits.
     */
    val formatPrice: Int
        get() = floor(price).toInt()

    val formatReward: Int
        get() = floor(rewards).toInt()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(preview)
        out.writeString(lottie)
        out.writeString(name)
        out.writeString(title)
        out.writeDouble(price)
        out.writeDouble(rewards)
        // A presence flag precedes a non-null count
        if (count == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(count)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Award> =
            object : Parcelable.Creator<Award> {
                // The reads mirror writeToParcel. id, name and title are asserted non-null. The
                // flag int decides whether a second int is read, so flag 1 then 5 gives a count of
                // 5, and flag 0 gives null.
                override fun createFromParcel(parcel: Parcel) = Award(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                    parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                )

                override fun newArray(n: Int): Array<Award?> = arrayOfNulls(n)
            }
    }
}
