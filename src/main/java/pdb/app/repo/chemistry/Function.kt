/*
 * Holds one function label with its integer index and emoji text.
 */
package pdb.app.repo.chemistry

import androidx.annotation.Keep

@Keep
data class Function(
    val index: Int,
    val function: String,
    val emoji: String,
)
