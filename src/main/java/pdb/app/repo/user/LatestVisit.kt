package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Each field carries a SerializedName annotation naming its own property.
 */
@Keep
data class LatestVisit(
        @SerializedName("times") val times: Long,
        @SerializedName("user") val user: User,
        @SerializedName("visitDate") val visitDate: Long
)
