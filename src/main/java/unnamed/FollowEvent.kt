package unnamed

/** Posted when the user follows ([followed]) or unfollows the AI friend or user [id]. */
data class FollowEvent(val id: String, val followed: Boolean) : BusEvent
