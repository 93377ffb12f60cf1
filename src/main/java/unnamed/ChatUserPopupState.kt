package unnamed

import pdb.app.repo.user.UserItem

/**
 * The user card that pops up over a chat: the user, where its button leads ("chat" or follow), and the load that the
 * award button waits for (enabled once it succeeded).
 */
data class ChatUserPopupState(
    val user: UserItem?,
    val jump: String? = null,
    val loadState: LoadState? = null,
)
