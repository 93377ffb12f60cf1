/*
 * Describes one relation option by its id, display text, emoji and guide text.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class RelationWording(
    val emoji: String,
    val guide: String,
    val id: Int,
    val text: String,
)
