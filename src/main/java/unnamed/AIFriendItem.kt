package unnamed

import pdb.app.network.Language

/**
 * An AI friend as lists, cards and post headers show it.
 */
interface AIFriendItem : ListItem {
    val id: String
    val name: String
    val isBestAI: Boolean
    val language: Language?
    val coverURL: String
    val creatorId: String?
    val followerCount: Int

    fun isFollowed(): Boolean

    fun setFollowed(value: Boolean)

    fun updateRelationState(relation: String?, block: String?)
}
