/*
 * Carries the vote system id and the target id for a vote request.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import unnamed.ApiRequestBody

@Keep
data class VoteReqBody(
    val systemID: String,
    val id: String,
) : ApiRequestBody
