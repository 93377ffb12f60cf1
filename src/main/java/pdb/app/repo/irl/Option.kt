/*
 * A selectable choice with display text and id; selected defaults to false.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class Option(
    val display: String,
    val id: String,
    val emoji: String? = null,
    val selected: Boolean? = false
)
