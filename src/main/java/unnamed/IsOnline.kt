package unnamed

import pdb.app.repo.user.UserItem

/**
 * Whether this user shows as online: online display is on and they were seen within the last
 * ten minutes.
 */
fun UserItem.isOnline(): Boolean =
    showOnline() && System.currentTimeMillis() - lastSeen() < UserItem.ONLINE_TIME
