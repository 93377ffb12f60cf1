package unnamed

import pdb.app.repo.user.UserItem

/** Asks the inbox to list [users] in a sheet titled [title]. */
data class UserListEvent(val title: String, val users: List<UserItem>) : BusEvent
