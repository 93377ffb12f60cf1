package pdb.app.repo.irl

import androidx.annotation.Keep
import pdb.app.repo.user.User
import unnamed.EditorStoryItem

@Keep
data class IRLFeed(
    val user: User,
    val irls: List<Story>?,
    val voted: Boolean?,
    val track: IRLTrack?,
    val fromLargeRegion: Boolean? = false,
    val filterRelation: IRLFilterRelation,
    val hasChannel: Boolean? = false,
    /** The server closes this profile to the viewer; a missing value counts as open. */
    val locked: Boolean? = false
) {
    /**
     * A null voted counts as not reacted; only an explicit true returns true.
     */
    fun isReacted(): Boolean = voted == true

    fun stories(): List<EditorStoryItem> {
        // A null irls gives an empty list, never null.
        return irls?.map {
            EditorStoryItem(it, null, user.id)
        } ?: listOf()
    }
}
