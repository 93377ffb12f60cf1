package pdb.app.repo.analysis

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Parsed from an object whose "systems" key holds the config list.
 */
@Keep
data class SystemWrapper(
    @field:JsonName("systems") val systems: List<VoteSystemConfigData>,
)
