/*
 * Request payload carrying the community AI friend ID to pre-check.
 */
package pdb.app.repo.ai

import androidx.annotation.Keep

@Keep
data class PreCheckBody(
    val communityAIFriendID: String?
)
