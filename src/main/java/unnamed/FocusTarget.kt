package unnamed

/** The feed page to bring into view: the one of user [userId]. */
data class FocusTarget(val userId: String)
