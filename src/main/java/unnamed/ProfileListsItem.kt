package unnamed

/**
 * A list of profiles (a subcategory) as a search row; the same type as Displayable.
 */
typealias ProfileListsItem = Displayable
