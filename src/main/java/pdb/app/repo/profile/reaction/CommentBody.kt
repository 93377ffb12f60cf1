/*
 * Wraps a single comment string; @Keep keeps it through code shrinking.
 */
package pdb.app.repo.profile.reaction

import androidx.annotation.Keep

@Keep
data class CommentBody(
    val comment: String,
)
