package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class Cast(
  @JsonName("id")
  val id: String,
  @JsonName("name")
  val name: String,
)
