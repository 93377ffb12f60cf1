/*
 * Dispatches bus events to the pager fragment; a feed reset event resets the home view model's
 * feeds.
 */
package pdb.app.user.irl.feed

import unnamed.BusEvent
import unnamed.FeedResetEvent
import unnamed.RelationGuideToken

class ChatEventHandler(private val fragment: FeedsPagerFragmentPerf) : (BusEvent) -> Unit {
    override fun invoke(event: BusEvent) {
        when (event) {
            is FeedResetEvent -> fragment.homeViewModel.resetFeeds()
            is RelationGuideToken -> {}
        }
    }
}
