package unnamed

import pdb.app.repo.irl.IRLFilterRelation
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User

/**
 * A profile page of the Connect feed: the user, their stories ([irls], also read as [stories]),
 * their music track, whether the viewer already reacted and what the viewer may do with it.
 */
data class FeedProfile(
    override val id: String,
    val irls: List<StoryItem>,
    val user: User,
    val track: IRLTrack?,
    val isReacted: Boolean = false,
    val filterRelation: IRLFilterRelation,
    val locked: Boolean = false,
) : Identifiable {
    val stories: List<StoryItem>
        get() = irls

    val reacted: Boolean
        get() = isReacted

    val author: User
        get() = user

    /** The stories as the story pager and the editor take them. */
    fun stories(): List<EditorStoryItem> = irls.map { EditorStoryItem(it.story, null, user.id) }

    /** Whether the server closes this profile to the viewer (its feed entry's locked). */
    fun isLocked(): Boolean = locked
}
