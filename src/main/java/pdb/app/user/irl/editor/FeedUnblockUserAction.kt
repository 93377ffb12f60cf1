/*
 * Callable that asks the editor fragment's view model to unblock the feed's user.
 */
package pdb.app.user.irl.editor

import pdb.app.repo.irl.IRLFeed

class FeedUnblockUserAction(
    private val fragment: StoryEditorFragment,
    private val feed: IRLFeed
) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.unblockUser(feed.user.id)
    }
}
