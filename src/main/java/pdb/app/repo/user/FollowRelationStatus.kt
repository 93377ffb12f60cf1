package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.Json

/**
 * Kept for the JSON mapper; the status arrives as a plain string.
 */
@Keep
data class FollowRelationStatus(
    @field:Json("followRelationStatus") val followRelationStatus: String
)
