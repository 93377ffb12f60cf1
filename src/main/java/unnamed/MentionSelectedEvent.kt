package unnamed

import pdb.app.repo.user.UserItem

/**
 * A user or AI friend was picked in the mention list.
 */
data class MentionSelectedEvent(val target: UserItem) : BusEvent
