/*
 * Settings payload listing PushNotification groups under the JSON key "pushNotification".
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Settings(
    @field:SerializedName("pushNotification") val pushNotification: List<PushNotification>
)
