/*
 * Fortune record that ties a user's question to an optional answer, with resolved and read flags
 * and feedback text.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class Fortune(
    val id: String,
    val userID: String,
    val question: String,
    val answer: FortuneAnswer?,
    val resolved: Boolean = false,
    val read: Boolean = false,
    val feedback: String = ""
)
