package unnamed

/**
 * A card of the community feed (a banner or a suggestion row, [cardId]) was closed or acted on.
 */
data class FeedCardEvent(
    val cardId: String,
    val action: String,
) : BusEvent
