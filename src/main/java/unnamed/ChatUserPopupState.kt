package unnamed

import pdb.app.repo.user.UserItem

/** The user card that pops up over a chat: the user and where its button leads ("chat" or follow). */
data class ChatUserPopupState(
    val user: UserItem?,
    val jump: String? = null,
)
