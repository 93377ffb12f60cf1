package unnamed

import pdb.app.repo.user.User

/**
 * State of a chat's message list and group header. Every field is optional: a null field leaves
 * that part of the screen as it is.
 */
data class MessageListState(
    val loadState: LoadState? = null,
    val listLoadState: LoadState? = null,
    val groupInfoLoadState: LoadState? = null,
    val channelName: String? = null,
    val users: List<User>? = null,
)
