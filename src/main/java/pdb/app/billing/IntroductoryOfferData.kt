/*
 * Carries introductory-offer state between Android components by flattening it into a Parcel and
 * rebuilding it through CREATOR. writeToParcel and createFromParcel must walk the fields in the
 * same order: countdown, off, reason, introductoryOffer, cooldownRatio. Each nullable field is
 * preceded by a presence flag of 0 or 1.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class IntroductoryOfferData(
    val countdown: Int,
    val off: Int?,
    val reason: Int?,
    val introductoryOffer: IntroductoryOffer?,
    val cooldownRatio: Float = 0.1f
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(countdown)
        // A nullable field takes one int when null and two when set. For example, off = null and
        // reason = 3 write 0, 1, 3 after countdown.
        if (off == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(off)
        }
        if (reason == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(reason)
        }
        if (introductoryOffer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            introductoryOffer.writeToParcel(dest, flags)
        }
        dest.writeFloat(cooldownRatio)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntroductoryOfferData> = object : Parcelable.Creator<IntroductoryOfferData> {
            override fun createFromParcel(source: Parcel): IntroductoryOfferData {
                // Named arguments are evaluated in source order, so each flag is read just before
                // its value. Reordering them would misalign every later read.
                return IntroductoryOfferData(
                    countdown = source.readInt(),
                    off = if (source.readInt() == 0) null else source.readInt(),
                    reason = if (source.readInt() == 0) null else source.readInt(),
                    introductoryOffer = if (source.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<IntroductoryOffer>().createFromParcel(
                        source
                    ),
                    cooldownRatio = source.readFloat(),
                )
            }

            override fun newArray(size: Int): Array<IntroductoryOfferData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
