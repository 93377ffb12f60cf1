/*
 * Pairs a reaction string with a comment; @Keep preserves it from shrinking.
 */
package pdb.app.repo.profile.reaction

import androidx.annotation.Keep

@Keep
data class ReactionBody(
    val reaction: String,
    val comment: String
)
