package pdb.app.profilebase.post

import unnamed.ContentItem
import unnamed.ResultState

internal class CommentSourceSelector {

    // Prefers the comment carried by the loaded state over the current one.
    suspend operator fun invoke(
        currentState: ContentItem?,
        initialized: ResultState<*>?
    ): ContentItem? {
        // The result must be a ContentItem or null; any other non-null type throws
        // ClassCastException.
        val comment = initialized?.result as ContentItem?
        return comment ?: currentState
    }
}
