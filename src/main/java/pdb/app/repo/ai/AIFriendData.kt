/*
 * Pairs an AIFriendBean with an optional showCreateAIFriend flag that defaults to null.
 */
package pdb.app.repo.ai

import androidx.annotation.Keep

@Keep
data class AIFriendData(val communityAIFriend: AIFriendBean, val showCreateAIFriend: Boolean? = null)
