package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Top level is a list of groups, each with its own settings list.
 */
@Keep
data class Settings(
    @field:JsonName("pushNotification") val pushNotification: List<PushNotification>
)
