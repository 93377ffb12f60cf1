package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Count tied to one personality and system pair; all three fields are required.
 */
@Keep
data class Breakdown(
  @JsonName("count")
  val count: Int,
  @JsonName("personality")
  val personality: String,
  @JsonName("system")
  val system: String,
)
