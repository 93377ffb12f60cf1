/*
 * Callable that asks the editor fragment's view model to block the feed's user.
 */
package pdb.app.user.irl.editor

import pdb.app.repo.irl.IRLFeed

class FeedBlockUserAction(
    private val fragment: StoryEditorFragment,
    private val feed: IRLFeed
) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.blockUser(feed.user.id)
    }
}
