/*
 * Holds a comment message with optional image; coin use defaults off.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLCommentBody(
    val message: String,
    val image: String? = null,
    val type: String = "",
    val allowConsumeCoins: Boolean = false
)
