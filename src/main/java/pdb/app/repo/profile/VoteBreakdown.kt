/*
 * Maps a vote breakdown response: a list of Breakdown entries and a system string.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VoteBreakdown(
    @SerializedName("breakdown")
    val breakdown: List<Breakdown>,
    @SerializedName("system")
    val system: String,
)
