/*
 * Configuration holding one required string, extraRequiredInfo.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class SubconsciousConfigs(
    val extraRequiredInfo: String
)
