package pdb.app.repo.ai

import androidx.annotation.Keep

/** Whether the user may create another AI friend. */
@Keep
data class PreCheckResult(
    val pass: Boolean,
)
