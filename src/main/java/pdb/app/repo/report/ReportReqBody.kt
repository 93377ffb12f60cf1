package pdb.app.repo.report

import androidx.annotation.Keep

/**
 * Unlike the other models, these properties carry no SerializedName annotations.
 */
@Keep
data class ReportReqBody(
  val reason: String,
  val ruleID: String,
  val source: String,
  val sourceID: String
)
