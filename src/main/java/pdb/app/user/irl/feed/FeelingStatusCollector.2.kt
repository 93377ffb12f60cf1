/*
 * Shows or hides the "meTime" overlay from the first value of a relationship pair, compared with
 * the default feeling status.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.user.FeelingStatus
import unnamed.ValuePair

class FeelingStatusCollector(private val fragment: FeedsPagerFragmentPerf) {
    suspend operator fun invoke(pair: ValuePair<Int?, Boolean>) {
        val (relationship) = pair
        val feelingStatus = FeelingStatus.defaultStatus().status
        // A null id or any id other than the default status adds the overlay; only a match removes
        // it.
        if (relationship == null || relationship != feelingStatus) {
            fragment.addOverlayAction(FeedsPagerFragmentPerf.OverlayAction("meTime", 0))
        } else {
            fragment.removeOverlayAction("meTime")
        }
    }
}
