package unnamed

/**
 * Which parts of a board row differ from what the row showed before.
 */
data class BoardChange(
    val coverChanged: Boolean,
    val unreadChanged: Boolean,
    val nameChanged: Boolean,
) {
    fun coverChanged(): Boolean = coverChanged

    fun unreadChanged(): Boolean = unreadChanged

    fun nameChanged(): Boolean = nameChanged
}
