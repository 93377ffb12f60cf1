package unnamed

import pdb.app.repo.irl.Story

/** One story of a Connect profile, with the id of the user who posted it (null when not known). */
data class StoryItem(
    val story: Story,
    val authorId: String? = null,
) : Identifiable {
    override val id: String
        get() = story.id
}
