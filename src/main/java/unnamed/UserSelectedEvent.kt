package unnamed

import pdb.app.repo.user.UserItem

/** A user was chosen in the follow list. */
data class UserSelectedEvent(val user: UserItem) : BusEvent
