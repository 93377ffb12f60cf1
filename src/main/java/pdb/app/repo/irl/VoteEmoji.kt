/*
 * Carries one emoji string as a vote.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class VoteEmoji(
    val emoji: String
)
