/*
 * Gson model pairing one letter with a percent stored as a Double.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LetterInfo(
  @SerializedName("letter")
  val letter: String,
  @SerializedName("percent")
  val percent: Double,
)
