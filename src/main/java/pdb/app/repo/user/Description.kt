/*
 * Pairs a description's text content with the link it targets.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class Description(
    val content: String,
    val targetLink: String,
)
