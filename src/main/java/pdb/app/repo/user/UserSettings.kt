package pdb.app.repo.user

import androidx.annotation.Keep

/** The user's settings as the settings endpoint returns them. */
@Keep
data class UserSettings(
    val settings: Settings,
)
