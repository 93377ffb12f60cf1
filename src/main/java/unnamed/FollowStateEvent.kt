package unnamed

/**
 * The viewer's follow state toward [userId] changed to [followStatus].
 */
data class FollowStateEvent(
    val userId: String,
    val followStatus: String,
) : BusEvent {
    fun userId(): String = userId

    fun followState(): String = followStatus
}
