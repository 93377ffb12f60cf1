/*
 * Report body whose reason defaults to empty when the caller omits it.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class ReportGroupBody(
    val reason: String = "",
)
