/*
 * Holds the prices, discount, countdown length, period labels and offer id of a discounted premium
 * offer, and makes them Parcelable so they can cross Android component boundaries. A Parcel is
 * read back by position, so writeToParcel and createFromParcel must list fields in the same order.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PremiumOffOfferState(
    val offPercentInt: Int = 0,
    val offPrice: String,
    val originalPrice: String,
    val countDownSec: Int,
    val period: String,
    val titlePeriod: String,
    val offerId: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract that createFromParcel follows; reordering or adding a
     * field needs the same change in both.
     */
    override fun writeToParcel(out: Parcel, flag: Int) {
        out.writeInt(offPercentInt)
        out.writeString(offPrice)
        out.writeString(originalPrice)
        out.writeInt(countDownSec)
        out.writeString(period)
        out.writeString(titlePeriod)
        out.writeString(offerId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PremiumOffOfferState> = object
            : Parcelable.Creator<PremiumOffOfferState> {
            override fun createFromParcel(parcel: Parcel): PremiumOffOfferState {
                // Reads fields in the order written above; any string read back as null throws a
                // NullPointerException through the !! assertion.
                return PremiumOffOfferState(
                    offPercentInt = parcel.readInt(),
                    offPrice = parcel.readString()!!,
                    originalPrice = parcel.readString()!!,
                    countDownSec = parcel.readInt(),
                    period = parcel.readString()!!,
                    titlePeriod = parcel.readString()!!,
                    offerId = parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<PremiumOffOfferState?> = arrayOfNulls(size)
        }
    }
}
