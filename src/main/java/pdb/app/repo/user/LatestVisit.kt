package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Each field carries a uj5 annotation naming its own property.
 */
@Keep
data class LatestVisit(
        @uj5("times") val times: Long,
        @uj5("user") val user: User,
        @uj5("visitDate") val visitDate: Long
)
