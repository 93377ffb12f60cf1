/*
 * Applies each home feed UI state to the pager fragment: the attractive profile goes to a change
 * handler, then the feed is rebound.
 */
package pdb.app.user.irl.feed

import android.view.View
import pdb.app.user.irl.HomeFeedsViewModel
import unnamed.consumeIfChanged

class HomeFeedStateCollector(private val fragment: FeedsPagerFragmentPerf) {
    suspend operator fun invoke(state: HomeFeedsViewModel.UiState) {
        state.attractiveProfile.consumeIfChanged(FeedChangedHandler(fragment))
        // A null player overlay counts as not visible, so rebinding still proceeds.
        if (
            fragment.getPlayerOverlayOf()?.visibility != View.VISIBLE
            && fragment.overlayActions.none { it.id == "noIrlBlock" || it.id == "guideCountIn" }
        ) {
            fragment.bindFeed(null)
        }
    }
}
