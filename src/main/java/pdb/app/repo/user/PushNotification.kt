/*
 * Gson-mapped push notification group: a description text plus its list of Setting toggles.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PushNotification(
    @field:SerializedName("description") val description: String,
    @field:SerializedName("settings") val settings: List<Setting>
)
