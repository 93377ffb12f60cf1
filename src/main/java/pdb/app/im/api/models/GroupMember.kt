/*
 * Wraps a group member's user with pending flag and role, exposing its cover, MBTI, name and id
 * through shared interfaces.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep
import pdb.app.repo.user.User

@Keep
data class GroupMember(
    val isPending: Boolean,
    val role: String,
    val user: User,
) : GroupMember2, unnamed.RequestWithId {
    override val cover: String?
        get() = user.coverUrl()

    /**
     * Falls back to an empty string when the user has no MBTI.
     */
    override val mbti: String
        get() = user.mbti() ?: ""

    override val name: String
        get() = user.name()
    override val id: String
        get() = user.id
}
