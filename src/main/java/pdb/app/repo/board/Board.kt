package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.community.CommunityPost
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
    val joinStatus: String,
    val joinType: String,
    val wiki: String?,
    override val canPostImage: Boolean = false,
    override val canPostAudio: Boolean = false,
    val load: Boolean = false,
    override val viewType: Int = 0,
    val posts: List<CommunityPost>? = null,
) : BoardItem {
    /** The join state set here since load ("none", "joinPending", "joined", "banned"); before that, [joinStatus]. */
    private var localJoinStatus: String? = null

    fun id(): String = id

    override fun name(): String = name

    override fun desc(): String = description

    override fun coverUrl(): String? = image?.picURL

    override fun memberCount(): Long = memberCount.toLong()

    override fun unreadCount(): Int = unreadCount

    override fun isBanned(): Boolean = (localJoinStatus ?: joinStatus) == "banned"

    // 3 = banned, 2 = joined, 1 = pending, 0 = none
    override fun joinState(): Int = when (localJoinStatus ?: joinStatus) {
        "banned" -> 3
        "joined" -> 2
        "joinPending" -> 1
        else -> 0
    }

    override fun updateJoinState(state: Int) {
        localJoinStatus = when (state) {
            3 -> "banned"
            2 -> "joined"
            1 -> "joinPending"
            else -> "none"
        }
    }

    override fun joinBoardStrategy(): String = joinType

    override fun boardConstraints(): List<String>? = null
}
