package unnamed

/**
 * A board as lists and headers show it. Join states: 0 none, 1 pending, 2 joined, 3 banned.
 */
interface BoardItem : FeedEvent {
    val id: String
    val canPostImage: Boolean
    val canPostAudio: Boolean

    /** Only a user who is neither a member nor banned can join. */
    fun canJoin(): Boolean = joinState() == 0

    fun isBanned(): Boolean

    fun viewStyle(): Int = 0

    fun unreadCount(): Int?

    fun showUnreadCount(): Boolean = (unreadCount() ?: 0) > 0

    fun updateUnread(unread: Int) {}

    fun name(): String

    fun updateJoinState(state: Int)

    fun joinState(): Int

    fun memberCount(): Long

    fun desc(): String?

    fun coverUrl(): String?

    fun joinBoardStrategy(): String

    fun boardConstraints(): List<String>?
}
