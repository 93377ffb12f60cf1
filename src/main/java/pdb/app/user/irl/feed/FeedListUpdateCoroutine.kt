/*
 * Reacts to a new feed list by making sure a story is bound and the action layout is shown. When
 * asked to select, it first tries the item for the current id. If no story is bound after that and
 * the list has items, it falls back to the item at the view model's selected index: a ProfileFeed
 * is bound and a NoMoreItem shows the no-more-feeds state. The swipe guide is scheduled once the
 * list holds two or more items and the guide is not yet done.
 */
package pdb.app.user.irl.feed

import android.view.View

import unnamed.Identifiable
import unnamed.NoMoreItem
import unnamed.ProfileFeed

internal class FeedListUpdateCoroutine(private val perf: FeedsPagerFragmentPerf) {
    suspend fun invoke(list: List<Identifiable>, shouldSelectIt: Boolean) {
        // Bind the item matching the current id first, so the fallback below is skipped when that
        // item was a ProfileFeed.
        if (shouldSelectIt) {
            val currentId = perf.viewModel.getCurrentIdIfMatch()
            if (currentId != null) {
                val identifiable = perf.viewModel.selectItem(currentId)
                if (identifiable is ProfileFeed) {
                    perf.storyFeedBinder.setStory(identifiable)
                }
            }
        }
        // An empty list never binds or shows anything here. When a story is already bound, the
        // binder is left untouched and only the action layout is made visible.
        if (perf.storyFeedBinder.getStory() == null && list.isNotEmpty()) {
            val identifiable2 = perf.viewModel.selectItem(perf.viewModel.selectedIndex)
            if (identifiable2 is ProfileFeed) {
                // In the fallback path the action layout is shown before the story is bound; after
                // the current-id path it is shown by the else branch below instead.
                perf.binding.actionLayout.setVisibility(View.VISIBLE)
                perf.storyFeedBinder.setStory(identifiable2)
            } else if (identifiable2 is NoMoreItem) {
                perf.showNoMoreFeeds(identifiable2)
            }
        } else if (list.isNotEmpty()) {
            val actionLayout = perf.binding.actionLayout
            val isHidden = actionLayout.getVisibility() != View.VISIBLE
            if (isHidden) {
                perf.binding.actionLayout.setVisibility(View.VISIBLE)
            }
        }
        // Example: a list of size 1 never triggers the guide, while size 2 does unless the guide
        // was already completed.
        if ((list.size > 1) && !perf.isSwipeGuideDone()) {
            perf.showSwipeGuideDelayed()
        }
    }
}
