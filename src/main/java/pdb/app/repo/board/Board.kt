package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.BoardItem

/**
 * A community board as lists, posts and search results carry it. [joinStatus] is "none" until the
 * user joins; [joinType] says how joining works ("direct", or a request the moderators approve).
 * [load] and [viewType] are set by the app, not by the server.
 */
@Keep
data class Board(
    val beenJoinedByMe: Boolean,
    val createDate: Long,
    val creatorID: String,
    val description: String,
    override val id: String,
    val image: Image?,
    val isModerated: Boolean,
    val name: String,
    val memberCount: Int,
    val postCount: Int,
    val unreadCount: Int,
    var joinStatus: String,
    val joinType: String,
    val wiki: String?,
    override val canPostImage: Boolean = false,
    override val canPostAudio: Boolean = false,
    val load: Boolean = false,
    override val viewType: Int = 0,
) : BoardItem {
    fun id(): String = id

    override fun name(): String = name

    override fun desc(): String = description

    override fun coverUrl(): String? = image?.picURL

    override fun memberCount(): Long = memberCount.toLong()

    override fun unreadCount(): Int = unreadCount

    /** 0 none, 1 pending, 2 joined, 3 banned, as [BoardItem.joinState] counts them. */
    override fun joinState(): Int = JOIN_STATES.indexOf(joinStatus).coerceAtLeast(0)

    override fun updateJoinState(state: Int) {
        joinStatus = JOIN_STATES.getOrElse(state) { JOIN_STATES[0] }
    }

    override fun isBanned(): Boolean = joinState() == 3

    override fun joinBoardStrategy(): String = joinType

    override fun boardConstraints(): List<String>? = null

    private companion object {
        val JOIN_STATES = listOf("none", "pending", "joined", "banned")
    }
}
