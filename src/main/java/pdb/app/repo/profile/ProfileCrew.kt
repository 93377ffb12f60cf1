package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonKey

/**
 * Pairs one crew with the profiles listed under it.
 */
@Keep
data class ProfileCrew constructor(
    @field:JsonKey("crew")
    val crew: Crew,
    @field:JsonKey("profiles")
    val profiles: List<Profile>,
)
