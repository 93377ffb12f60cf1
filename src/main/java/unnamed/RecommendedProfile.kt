package unnamed

/**
 * A row of the recommended-profiles list; viewHolderType picks the row's layout.
 */
interface RecommendedProfile : ResultItem {
    val viewHolderType: Int
}
