package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * A single flag sent under the key "shown".
 */
@Keep
data class RegionShowBody(
    @field:JsonName("shown")
    val shown: Boolean
)
