package unnamed

/**
 * The "create an AI friend" entry at the end of an AI friend list.
 */
object AddFriendItem : ListItem
