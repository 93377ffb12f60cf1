/*
 * Wraps the single followRelationStatus string that Gson reads from the JSON field of that name.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class FollowRelationStatus(
    @field:SerializedName("followRelationStatus") val followRelationStatus: String
)
