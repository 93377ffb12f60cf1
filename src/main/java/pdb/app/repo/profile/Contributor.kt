/*
 * Gson model of a contributing user with an id, a username and two images, either of which is
 * declared nullable.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

@Keep
data class Contributor(
  @SerializedName("backgroundImage")
  val backgroundImage: Image?,
  @SerializedName("id")
  val id: String,
  @SerializedName("image")
  val image: Image?,
  @SerializedName("username")
  val username: String,
)
