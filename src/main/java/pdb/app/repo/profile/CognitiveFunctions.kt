package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Constructor order is alphabetical by key, so positional calls must follow it.
 */
@Keep
data class CognitiveFunctions(
  @JsonName("aux")
  val aux: String,
  @JsonName("dom")
  val dom: String,
  @JsonName("inf")
  val inf: String,
  @JsonName("tert")
  val tert: String,
)
