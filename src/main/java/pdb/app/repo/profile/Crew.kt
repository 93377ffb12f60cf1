package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Like Cast, but also carries a description; all three are required.
 */
@Keep
data class Crew(
  @JsonName("description")
  val description: String,
  @JsonName("id")
  val id: String,
  @JsonName("name")
  val name: String,
)
