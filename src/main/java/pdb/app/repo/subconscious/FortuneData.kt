/*
 * Holds a fortune that may be null, plus an asked flag that defaults to false.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class FortuneData(
    val fortune: Fortune?,
    val asked: Boolean = false
)
