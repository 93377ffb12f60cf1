package pdb.app.user.irl.feed

import android.view.View

import unnamed.FeedStory
import unnamed.Identifiable
import unnamed.NoMoreItem

internal class FeedListUpdateCoroutine(private val perf: FeedsPagerFragmentPerf) {
    suspend fun invoke(list: List<Identifiable>, shouldSelectIt: Boolean) {
        // Bind the item matching the current id first, so the fallback below is skipped when that
        // item was a FeedStory.
        if (shouldSelectIt) {
            val currentId = perf.getHomeViewModel().getCurrentIdIfMatch()
            if (currentId != null) {
                val identifiable = perf.getHomeViewModel().selectItem(currentId)
                if (identifiable is FeedStory) {
                    perf.getStoryFeedBinder().setStory(identifiable)
                }
            }
        }
        // With nothing bound yet, bind the item at the selected index. A NoMoreItem shows the
        // end-of-feed state instead.
        if (perf.getStoryFeedBinder().getStory() == null && list.isNotEmpty()) {
            val identifiable2 = perf.getHomeViewModel().selectItem(perf.getHomeViewModel().getSelectedIndex())
            if (identifiable2 is FeedStory) {
                perf.getBinding().actionLayout.setVisibility(View.VISIBLE)
                perf.getStoryFeedBinder().setStory(identifiable2)
            } else if (identifiable2 is NoMoreItem) {
                perf.showNoMoreContent(identifiable2)
            }
        } else if (list.isNotEmpty()) {
            val actionLayout = perf.getBinding().actionLayout
            val isHidden = actionLayout.getVisibility() != View.VISIBLE
            if (isHidden) {
                perf.getBinding().actionLayout.setVisibility(View.VISIBLE)
            }
        }
        // The swipe guide needs at least two items to swipe between.
        if ((list.size > 1) && !perf.isSwipeGuideDone()) {
            perf.startSwipeGuide()
        }
    }
}
