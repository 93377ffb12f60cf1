/*
 * Sends push notification switches as a map from each key to on or off.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateUserSettingBody(
    @SerializedName("pushNotification")
    val pushNotification: Map<String, Boolean>
)
