package unnamed

/**
 * A story reply held back until the user has bought coins: [requestId] matches the recharge, and
 * [scene] is the coin scene key it was held for.
 */
data class PendingReply(
    val requestId: String,
    val story: ProfileStory,
    val content: String,
    val position: Int,
    val scene: String,
)
