package unnamed

/**
 * The trending (explore boards) cell at the head of the followed boards row, with the picture the
 * server gives for it ([imageUrl], null while none is known).
 */
data class TrendingBoardItem(val imageUrl: String?) : FeedEvent {
    override val viewType: Int = 1
}
