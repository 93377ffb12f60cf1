/*
 * Wraps an Answer together with its schema version string.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class FortuneAnswer(
    val schema_version: String,
    val data: Answer,
)
