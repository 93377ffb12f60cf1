package unnamed

import pdb.app.repo.irl.Story

/**
 * One IRL story in the story pager and editor, with the user whose story it is.
 */
data class EditorStoryItem(
    val story: Story,
    val preview: Any? = null,
    val currentUserId: String? = null
) {
    val id: String
        get() = story.id

    /** The story the IRL comments go to. */
    fun feed(): Story = story

    fun uid(): String? = currentUserId
}
