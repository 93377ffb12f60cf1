package unnamed

/**
 * The signed-in user's session as a screen holds it.
 */
interface UserSession {
    val userId: String

    /**
     * Brings the session's data up to date (called when a screen comes back).
     */
    fun refresh()
}
