/*
 * Holds one AI friend record and presents it through the UserItem and AIFriendItem interfaces.
 * Follow state is the only mutable field. setFollowed and updateRelationState write it, and
 * followStatus, isFollowed and followerCount read it. Block status, online display and the chat
 * icon are fixed answers that do not depend on any field.
 */
package pdb.app.repo.ai

import androidx.annotation.Keep
import pdb.app.network.Language
import pdb.app.network.bean.Image
import pdb.app.repo.profile.Personality
import pdb.app.repo.profile.Profile
import pdb.app.repo.user.User
import pdb.app.repo.user.UserItem
import unnamed.AIFriendItem

@Keep
data class AIFriendBean(
    val avatar: Image?,
    val bio: String,
    val creator: User?,
    val dateJoined: Long,
    val followCount: Int,
    override val id: String,
    val instruction: String,
    private var isFollowing: Boolean,
    override val name: String,
    val occupation: String?,
    val profile: Profile?,
    val type: String,
    override val isBestAI: Boolean,
    val adoptable: Boolean,
    val enableStoryTropes: Boolean,
    val isActive: Boolean,
    override val language: Language?,
    val personalities: List<Personality>,
    val profession: String
) : UserItem, AIFriendItem {
    override fun bio() = bio

    override fun coverUrl() = avatar?.picURL

    /**
     * Falls back to an empty string when there is no avatar or its picURL is null.
     */
    override val coverURL: String
        get() = coverUrl() ?: ""

    override val creatorId: String?
        get() = creator?.id

    override fun desc() = instruction

    override fun followStatus(): String {
        return if (isFollowing) "following" else "none"
    }

    override fun blockStatus(): String {
        return "none"
    }

    /**
     * Reports at least one follower while following. For example, isFollowing true with
     * followCount 0 gives 1, and isFollowing false with followCount 0 gives 0.
     */
    override val followerCount: Int
        get() = if (isFollowing && followCount <= 0) 1 else followCount

    override fun isFollowed() = isFollowing

    override fun name() = name

    /**
     * Reads the profile's personality list, not the personalities constructor field, and joins the
     * names with " - ". Gives null when profile or its list is null.
     */
    override fun personalities(): String? {
        return profile?.personalities?.joinToString(" - ", transform = PersonalitySeparator)
    }

    override fun showOnline(): Boolean {
        return false
    }

    override fun showChatIcon(): Boolean {
        return false
    }

    override fun setFollowed(value: Boolean) {
        isFollowing = value
    }

    /**
     * Only relation is applied and block is ignored. A null relation leaves the state unchanged,
     * and any value other than "following" clears it.
     */
    override fun updateRelationState(relation: String?, block: String?) {
        relation?.let {
            isFollowing = it == "following"
        }
    }

}
