/*
 * A question card with an id, text content and a premium flag.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class QuestionCard(
    val id: String,
    val premium: Boolean,
    val content: String
)
