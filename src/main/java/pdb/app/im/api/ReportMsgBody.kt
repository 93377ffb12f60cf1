/*
 * Identifies the reported message and its sender; reason defaults to empty.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class ReportMsgBody(
    val targetUserID: String,
    val messageID: String,
    val reason: String = "",
)
