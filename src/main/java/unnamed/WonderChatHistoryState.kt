package unnamed

import pdb.app.im.api.InstantChatHistory
import pdb.app.repo.user.User

/**
 * Every field has a default, so the empty constructor gives the starting state.
 */
data class WonderChatHistoryState(
    val users: List<InstantChatHistory> = emptyList(),
    val loadState: LoadState2 = LoadState2.NONE,
    val reconnectUser: User? = null,
    val reconnectState: LoadState2 = LoadState2.NONE,
    val sentIds: Set<*> = emptySet<Any>(),
)
