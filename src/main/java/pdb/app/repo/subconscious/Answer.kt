/*
 * Answer text in three required parts, plus an optional exception that is null by default.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class Answer(
    val fortuneWord: String,
    val fortuneConclusion: String,
    val personalityAnalysis: String,
    val questionException: AnswerException? = null,
)
