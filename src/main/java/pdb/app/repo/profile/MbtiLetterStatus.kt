package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Each of the four fields holds one non-null LetterInfo.
 */
@Keep
data class MbtiLetterStatus(
  @JsonName("decisions")
  val decisions: LetterInfo,
  @JsonName("energy")
  val energy: LetterInfo,
  @JsonName("information")
  val information: LetterInfo,
  @JsonName("lifestyle")
  val lifestyle: LetterInfo,
)
