/*
 * Describes one reaction icon with its count, percentage and an optional selected flag, and moves
 * it through an Android Parcel. The write and read sides must agree on field order, and the
 * nullable flag is stored as a marker int ahead of its value.
 */
package pdb.app.repo.profile.reaction

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import pdb.app.network.bean.ProfileReactionIcon

@Keep
data class ProfileReactionSummary(

    val profileReaction: ProfileReactionIcon,

    val count: Int,

    val percentage: Int,

    val selected: Boolean? = false,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeParcelable(profileReaction, flags)
        writeInt(count)
        writeInt(percentage)
        // a present value is written as a 1 marker followed by the flag itself
        if (null == selected) {
            // A null flag writes only this one int, with no value after it.
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if (selected) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileReactionSummary> {
            override fun createFromParcel(source: Parcel) = source.run {
                // Kotlin evaluates arguments left to right, so the reads follow the write order;
                // for the flag, 0 yields null without a second read, 1,1 yields true and 1,0
                // yields false.
                ProfileReactionSummary(
                    readParcelable(ProfileReactionSummary::class.java.classLoader)!!,
                    readInt(),
                    readInt(),
                    if (0 == readInt()) null else 0 != readInt(),
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ProfileReactionSummary?>(size)
        }
    }
}
