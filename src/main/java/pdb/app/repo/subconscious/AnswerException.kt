/*
 * Pairs a motion string with a hint; both are required and non-null.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class AnswerException(
    val motion: String,
    val hint: String
)
