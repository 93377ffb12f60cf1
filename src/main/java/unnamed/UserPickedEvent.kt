package unnamed

import pdb.app.repo.user.UserItem

/** A user was picked from the follow list screen. */
data class UserPickedEvent(val user: UserItem) : BusEvent
