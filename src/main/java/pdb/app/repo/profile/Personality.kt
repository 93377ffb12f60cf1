package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Same personality and system pair as Breakdown, but without a count.
 */
@Keep
data class Personality(
  @JsonName("personality")
  val personality: String,
  @JsonName("system")
  val system: String,
)
