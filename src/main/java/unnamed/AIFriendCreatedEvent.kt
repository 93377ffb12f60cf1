package unnamed

import pdb.app.repo.ai.AIFriendBean

/**
 * Posted once an AI friend was created; showCreateAIFriend tells whether more may be created.
 */
data class AIFriendCreatedEvent(val friend: AIFriendBean, val showCreateAIFriend: Boolean?) : BusEvent
