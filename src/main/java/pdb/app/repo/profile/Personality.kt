/*
 * Gson model naming a personality together with the system it belongs to.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Personality(
  @SerializedName("personality")
  val personality: String,
  @SerializedName("system")
  val system: String,
)
