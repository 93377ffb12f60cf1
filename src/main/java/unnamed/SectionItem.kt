package unnamed

/**
 * A section title row in a list of profiles.
 */
data class SectionItem(val content: CharSequence) : ResultItem
