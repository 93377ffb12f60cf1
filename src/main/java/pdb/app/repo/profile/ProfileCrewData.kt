/*
 * Gson-mapped response listing crews alongside ProfileCrew results, each tying a crew to profiles.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileCrewData constructor(
    @field:SerializedName("crews")
    val crews: List<Crew>,
    @field:SerializedName("results")
    val results: List<ProfileCrew>,
)
