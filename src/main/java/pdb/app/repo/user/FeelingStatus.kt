package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FeelingStatus(
    @SerializedName(value = "relationshipStatus", alternate = ["status"])
    val status: Int,
) {

    /**
     * These factories build status values 0, 1 and 2 only; other values need the constructor.
     */
    companion object {
        fun createStatusTwo() = FeelingStatus(2)
        fun createStatusOne() = FeelingStatus(1)
        fun createStatusZero() = FeelingStatus(0)

        /** The status a user without one shows. */
        fun defaultStatus() = createStatusZero()

        /** The status (sunny, open to chat) under which the friend banner shows. */
        fun bannerStatus() = createStatusZero()
    }
}
