package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * Both images are nullable; only id and username are always present.
 */
@Keep
data class Contributor(
  @JsonName("backgroundImage")
  val backgroundImage: Image?,
  @JsonName("id")
  val id: String,
  @JsonName("image")
  val image: Image?,
  @JsonName("username")
  val username: String,
)
