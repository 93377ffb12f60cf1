/*
 * Keeps the "meTime" overlay action in step with the collected status: it is added when the status
 * is null or differs from the default feeling status, and dismissed when they match.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.user.FeelingStatus

class FeelingStatusCollector(
    private val fragment: HomeFeedsFragment,
) {

    suspend operator fun invoke(pair: Pair<Int?, Boolean>) {
        val (status, confidential) = pair
        val currentStatus = FeelingStatus.defaultStatus().status
        if (status == null || status != currentStatus) {
            fragment.addOverlayActionFrom(HomeFeedsFragment.OverlayAction("meTime", 0))
        } else {
            fragment.dismissOverlayAction("meTime")
        }
    }
}
