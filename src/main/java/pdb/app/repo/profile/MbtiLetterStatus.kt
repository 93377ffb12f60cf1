/*
 * Gson model grouping four LetterInfo values under the keys energy, information, decisions and
 * lifestyle, each declared non-null.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MbtiLetterStatus(
  @SerializedName("decisions")
  val decisions: LetterInfo,
  @SerializedName("energy")
  val energy: LetterInfo,
  @SerializedName("information")
  val information: LetterInfo,
  @SerializedName("lifestyle")
  val lifestyle: LetterInfo,
)
