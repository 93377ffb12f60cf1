package unnamed

/**
 * Base of the rows of a mixed list (users, AI friends, the add-friend row, titled rows).
 */
interface ListItem
