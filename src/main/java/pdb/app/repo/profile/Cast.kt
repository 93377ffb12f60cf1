/*
 * Gson model of a cast member, read by its id and name.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Cast(
  @SerializedName("id")
  val id: String,
  @SerializedName("name")
  val name: String,
)
