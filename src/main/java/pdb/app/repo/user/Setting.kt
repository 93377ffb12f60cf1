package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * disabled is independent of value, so a disabled setting still carries its on/off state.
 */
@Keep
data class Setting(
    @field:JsonName("disabled") val disabled: Boolean,
    @field:JsonName("key") val key: String,
    @field:JsonName("name") val name: String,
    @field:JsonName("value") val value: Boolean
)
