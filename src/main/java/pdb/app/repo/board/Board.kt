package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Image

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
    val id: String,
    val image: Image?,
    val isModerated: Boolean,
    val name: String,
    val memberCount: Int,
    val postCount: Int,
    val unreadCount: Int,
    val joinStatus: String,
    val joinType: String,
    val wiki: String?,
    val canPostImage: Boolean? = null,
    val canPostAudio: Boolean? = null,
    val load: Boolean = false,
    val viewType: Int = 0,
) {
    fun id(): String = id

    fun name(): String = name

    fun desc(): String = description

    fun coverUrl(): String? = image?.picURL

    fun memberCount(): Int = memberCount

    fun unreadCount(): Int = unreadCount
}
