package unnamed

/**
 * The name row above a crew's profiles in a subcategory's crews list.
 */
data class CrewNameItem(val name: String) : ResultItem
