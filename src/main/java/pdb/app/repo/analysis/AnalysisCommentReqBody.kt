/*
 * Request body carrying one non-null comment text for an analysis.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep

@Keep
data class AnalysisCommentReqBody(val comment: String)
