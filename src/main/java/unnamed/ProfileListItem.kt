package unnamed

/**
 * A list of profiles (a subcategory) as a search or list row; the same type as Displayable.
 */
typealias ProfileListItem = Displayable
