package pdb.app.repo.profile

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Pairs one letter with a Double percent; no range is enforced.
 */
@Keep
data class LetterInfo(
  @JsonName("letter")
  val letter: String,
  @JsonName("percent")
  val percent: Double,
)
