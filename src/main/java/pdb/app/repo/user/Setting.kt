/*
 * One Gson-mapped toggle: key and name identify it, value holds its on/off state, plus a separate
 * disabled flag.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Setting(
    @field:SerializedName("disabled") val disabled: Boolean,
    @field:SerializedName("key") val key: String,
    @field:SerializedName("name") val name: String,
    @field:SerializedName("value") val value: Boolean
)
