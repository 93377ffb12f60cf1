/*
 * Holds the vote system configurations parsed by Gson from the JSON "systems" array.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SystemWrapper(
    @field:SerializedName("systems") val systems: List<VoteSystemConfigData>,
)
