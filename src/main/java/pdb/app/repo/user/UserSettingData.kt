package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.uj5

/**
 * Settings is non-null, so the wrapper always holds one.
 */
@Keep
data class UserSettingData(
    @uj5("settings")
    val settings: Settings
)
