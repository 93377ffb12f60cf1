package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.Json

/**
 * Kept wrapper mapping the JSON genderStatus key onto one GenderStatus.
 */
@Keep
data class GenderStatusData(
    @field:Json("genderStatus")
    val genderStatus: GenderStatus
)
