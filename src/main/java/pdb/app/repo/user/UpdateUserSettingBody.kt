package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.Json

/**
 * pushNotification maps each setting key to its on or off value.
 */
@Keep
data class UpdateUserSettingBody(
    @Json("pushNotification")
    val pushNotification: Map<String, Boolean>
)
