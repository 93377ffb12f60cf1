/*
 * Body for submitting question content; the question id is optional and the schema version
 * defaults to v1.
 */
package pdb.app.repo.subconscious

import androidx.annotation.Keep

@Keep
data class FortuneBody(
    val content: String,
    val questionId: String? = null,
    val schemaVersion: String = "v1",
)
