/*
 * Wraps one GenderStatus under the JSON key genderStatus for Gson to parse.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GenderStatusData(
    @field:SerializedName("genderStatus")
    val genderStatus: GenderStatus
)
