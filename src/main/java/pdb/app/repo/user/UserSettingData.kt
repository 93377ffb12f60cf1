/*
 * Response wrapper holding the settings object under the JSON key "settings".
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserSettingData(
    @SerializedName("settings")
    val settings: Settings
)
