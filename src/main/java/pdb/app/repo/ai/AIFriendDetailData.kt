/*
 * Holds exactly one AIFriendBean in its communityAIFriend property.
 */
package pdb.app.repo.ai

import androidx.annotation.Keep

@Keep
data class AIFriendDetailData(
    val communityAIFriend: AIFriendBean
)
