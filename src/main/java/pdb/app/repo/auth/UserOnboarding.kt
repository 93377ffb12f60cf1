/*
 * Holds a user's onboarding flags, decides whether onboarding is still needed, and carries the
 * flags across Parcel boundaries. writeToParcel and CREATOR move all eight flags as ints in
 * constructor order, so adding or reordering a field means changing both the same way. getDone
 * hands out one shared instance with every flag false.
 */
package pdb.app.repo.auth

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class UserOnboarding(
    val needBirthYearRecording: Boolean,
    val needGenderRecording: Boolean,
    val needProfileEditing: Boolean,
    val needInterestsSelecting: Boolean,
    val needUsernameEditing: Boolean = false,
    val needMBTIRecording: Boolean = false,
    val needOnboardingBubble: Boolean = false,
    val needUploadIRL: Boolean = false
) : Parcelable {

    /**
     * Adds interest selection on top of needOnBoardingOne. needProfileEditing affects neither
     * check. Example: with only needInterestsSelecting true, needOnBoardingOne is false but this
     * returns true.
     */
    fun needOnBoarding(uid: String) = needOnBoardingOne(uid)
            || needInterestsSelecting

    /**
     * The MBTI flag counts only while OnBoarding.isMBTISkipped is false for this uid, so the
     * result can change without the object changing.
     */
    fun needOnBoardingOne(uid: String) = needGenderRecording ||
            needBirthYearRecording ||
            (needMBTIRecording && !OnBoarding.isMBTISkipped(uid)) ||
            needUsernameEditing ||
            needOnboardingBubble ||
            needUploadIRL

    /**
     * The order of these writes must match the positional reads in createFromParcel, or the flags
     * land in the wrong properties.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (needBirthYearRecording) 1 else 0)
        out.writeInt(if (needGenderRecording) 1 else 0)
        out.writeInt(if (needProfileEditing) 1 else 0)
        out.writeInt(if (needInterestsSelecting) 1 else 0)
        out.writeInt(if (needUsernameEditing) 1 else 0)
        out.writeInt(if (needMBTIRecording) 1 else 0)
        out.writeInt(if (needOnboardingBubble) 1 else 0)
        out.writeInt(if (needUploadIRL) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * With every flag false, both checks return false for any uid. All properties are vals, so
         * one instance can be shared.
         */
        private val DONE = UserOnboarding(
            needBirthYearRecording = false,
            needGenderRecording = false,
            needProfileEditing = false,
            needInterestsSelecting = false,
            needUsernameEditing = false,
            needMBTIRecording = false,
            needOnboardingBubble = false,
            needUploadIRL = false
        )

        @JvmField
        val CREATOR: Parcelable.Creator<UserOnboarding> = object : Parcelable.Creator<UserOnboarding> {

            // Any nonzero int reads back as true, and 0 reads back as false.
            override fun createFromParcel(parcel: Parcel) = UserOnboarding(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<UserOnboarding?> = arrayOfNulls(size)
        }

        fun getDone() = DONE
    }
}
