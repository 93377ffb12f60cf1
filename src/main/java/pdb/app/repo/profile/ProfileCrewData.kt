package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonKey

/**
 * Crews come alongside per-crew results holding their profiles.
 */
@Keep
data class ProfileCrewData constructor(
    @field:JsonKey("crews")
    val crews: List<Crew>,
    @field:JsonKey("results")
    val results: List<ProfileCrew>,
)
