/*
 * Shows reply tips once likeCount reaches two or more; otherwise does nothing.
 */
package pdb.app.user.irl.feed

class MaybeRefreshAction(private val perf: FeedsPagerFragmentPerf) : Function0<Unit> {
    override fun invoke() {
        if (perf.likeCount >= 2) {
            perf.showReplyTips()
        }
    }
}
