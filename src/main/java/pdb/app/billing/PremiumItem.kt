/*
 * Represents one premium feature row (id, icon, texts, optional free and premium counts, optional
 * icon resource and tint color) and turns it into a Parcel and back, so it can be passed in a
 * Bundle or Intent. writeToParcel and CREATOR.createFromParcel must handle the same fields in the
 * same order.
 */
package pdb.app.billing

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import unnamed.PremiumItemInfo

@Keep
data class PremiumItem(
    override val id: String,
    override val icon: String,
    override val content: String,
    override val description: String,
    override val freeCount: String? = null,
    override val premiumCount: String? = null,
    override val resIcon: Int? = null,
    override val tintColor: Int? = null,
) : PremiumItemInfo, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(content)
        parcel.writeString(description)
        parcel.writeString(freeCount)
        parcel.writeString(premiumCount)
        // A nullable Int has no direct Parcel form, so a 1/0 presence flag is written before it.
        // For example, resIcon = 42 writes 1 and then 42, while null writes only 0.
        if (resIcon != null) {
            parcel.writeInt(1)
            parcel.writeInt(resIcon)
        } else {
            parcel.writeInt(0)
        }
        if (tintColor != null) {
            parcel.writeInt(1)
            parcel.writeInt(tintColor)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PremiumItem> {
        override fun createFromParcel(parcel: Parcel): PremiumItem {
            return PremiumItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<PremiumItem?> {
            return arrayOfNulls(size)
        }
    }
}
