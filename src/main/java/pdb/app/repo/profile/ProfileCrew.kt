/*
 * Gson-mapped pairing of one crew with its list of profiles.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileCrew constructor(
    @field:SerializedName("crew")
    val crew: Crew,
    @field:SerializedName("profiles")
    val profiles: List<Profile>,
)
