/*
 * Pushes a changed feed into the fragment's view, but only while the fragment's story editor view
 * exists and is visible; otherwise the feed is dropped.
 */
package pdb.app.user.irl.feed

import android.view.View
import pdb.app.repo.irl.IRLFeed

class FeedChangeHandler(
    private val fragment: HomeFeedsFragment,
) : (IRLFeed) -> Unit {

    override fun invoke(feed: IRLFeed) {
        val storyEditorView = fragment.getStoryEditorView()
        if (storyEditorView != null && storyEditorView.visibility == View.VISIBLE) {
            fragment.pushFeedToView(feed)
        }
    }
}
