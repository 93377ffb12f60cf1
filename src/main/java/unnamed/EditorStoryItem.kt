package unnamed

import android.net.Uri
import pdb.app.repo.irl.Story

/**
 * One IRL story in the story pager and editor, with the user whose story it is and, while it is
 * being edited, the picked image that replaces it.
 */
data class EditorStoryItem(
    val story: Story,
    val uri: Uri? = null,
    val currentUserId: String? = null
) {
    val id: String
        get() = story.id

    /** The story the IRL comments go to. */
    fun feed(): Story = story

    fun uid(): String? = currentUserId
}
