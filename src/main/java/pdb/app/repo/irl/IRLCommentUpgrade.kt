/*
 * Carries an upgrade prompt's title, description, button texts and jump link, and parcels them to
 * pass between Android components. Writer and reader use one field order, and only the tracking
 * source may be null.
 */
package pdb.app.repo.irl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class IRLCommentUpgrade(
    val confirmText: String,
    val cancelText: String,
    val confirmedJumpLink: String,
    val description: String,
    val title: String,
    val trackGetPremiumFrom: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(confirmText)
        out.writeString(cancelText)
        out.writeString(confirmedJumpLink)
        out.writeString(description)
        out.writeString(title)
        // writeString accepts null, and readString returns it back as null.
        out.writeString(trackGetPremiumFrom)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IRLCommentUpgrade> = IRLCommentUpgradeCreator()
    }

    class IRLCommentUpgradeCreator : Parcelable.Creator<IRLCommentUpgrade> {
        /**
         * Non-null assertions throw if any of the first five strings reads back null; the sixth
         * stays nullable.
         */
        override fun createFromParcel(source: Parcel) = IRLCommentUpgrade(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<IRLCommentUpgrade>(size)
    }
}
