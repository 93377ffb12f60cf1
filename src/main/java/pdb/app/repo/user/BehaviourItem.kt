/*
 * Pairs a source with its sourceID; @Keep stops shrinking from removing it.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class BehaviourItem(
  val source: String,
  val sourceID: String,
)
