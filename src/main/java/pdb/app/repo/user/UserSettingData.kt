package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * Settings is non-null, so the wrapper always holds one.
 */
@Keep
data class UserSettingData(
    @uj5("settings")
    val settings: Settings
)
