/*
 * Holds a gender, an icon that may be null, and a list of pronouns, all read by Gson.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

@Keep
data class GenderStatus(
    @field:SerializedName("gender")
    val gender: String,
    @field:SerializedName("icon")
    val icon: Image?,
    @field:SerializedName("pronouns")
    val pronouns: List<String>
)
