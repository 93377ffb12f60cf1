/*
 * Immutable state holding chat history entries, their load status, a user being reconnected with
 * its status, and sent ids.
 */
package unnamed

import pdb.app.im.api.InstantChatHistory
import pdb.app.repo.user.User

data class WonderChatHistoryState(
    val users: List<InstantChatHistory> = emptyList(),
    val loadState: LoadState = LoadState.NONE,
    val reconnectUser: User? = null,
    val reconnectState: LoadState = LoadState.NONE,
    val sentIds: Set<*> = emptySet<Any>(),
)
