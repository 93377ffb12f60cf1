package unnamed

import pdb.app.repo.user.User

/** Members of a group chat the signed-in user blocked. */
data class ChatMemberState(val users: List<User> = emptyList())
