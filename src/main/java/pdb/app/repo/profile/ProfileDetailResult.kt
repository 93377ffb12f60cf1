/*
 * Gson-mapped response wrapper carrying the ProfileData and an Error object side by side.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileDetailResult(
    @field:SerializedName("data")
    val `data`: ProfileData,
    @field:SerializedName("error")
    val error: Error,
)
