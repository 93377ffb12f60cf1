/*
 * Gson model pairing a personality in a named typing system with its count.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Breakdown(
  @SerializedName("count")
  val count: Int,
  @SerializedName("personality")
  val personality: String,
  @SerializedName("system")
  val system: String,
)
