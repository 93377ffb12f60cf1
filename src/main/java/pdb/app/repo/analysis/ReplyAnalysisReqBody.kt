/*
 * Carries a comment and an optional replyToId as a request body.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

@Keep
data class ReplyAnalysisReqBody(
    val replyToId: String?,
    val comment: String
)
