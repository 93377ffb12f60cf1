/*
 * Gson model holding four string slots read from the keys dom, aux, tert and inf.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CognitiveFunctions(
  @SerializedName("aux")
  val aux: String,
  @SerializedName("dom")
  val dom: String,
  @SerializedName("inf")
  val inf: String,
  @SerializedName("tert")
  val tert: String,
)
