/*
 * Data holder wrapping a single nullable prompt string.
 */
package pdb.app.repo.ai

import androidx.annotation.Keep

@Keep
data class PromptData(
    val prompt: String?
)
