package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * One group of toggles, with the description shown once for all its settings.
 */
@Keep
data class PushNotification(
    @field:JsonName("description") val description: String,
    @field:JsonName("settings") val settings: List<Setting>
)
