package unnamed

import pdb.app.repo.user.User

/**
 * Header of a chat: for a group its name, the member and online count and whether the user is
 * banned; for a 1:1 chat the other user and the warnings shown above the messages.
 */
data class ChannelHeaderState(
    val subtitle: String? = null,
    val title: String? = null,
    val isBannedFromGroup: Boolean? = null,
    val targetUser: User? = null,
    val prompts: List<ChatWarning>? = null,
)
