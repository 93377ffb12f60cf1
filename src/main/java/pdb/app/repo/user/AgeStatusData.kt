/*
 * Gson-mapped response wrapper that holds an AgeStatus under the "ageStatus" key.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AgeStatusData(
    @SerializedName("ageStatus") val ageStatus: AgeStatus,
)
