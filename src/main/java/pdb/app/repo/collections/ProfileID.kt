/*
 * Gson-mapped wrapper carrying a single profileID string.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileID(
    @SerializedName("profileID")
    val profileID: String
)
