/*
 * Relation flags for one feed entry.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLFilterRelation(
    val dating: Boolean,
    val datingHighlight: Boolean,
    val friends: Boolean,
    val relationTypeDisplay: String? = null
) {
    fun shown(): Boolean {
        // True when the display text is non-empty or friends is set; the dating flags play no
        // part.
        return !relationTypeDisplay.isNullOrEmpty() || friends
    }
}
