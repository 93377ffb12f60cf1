/*
 * Predicate that matches an overlay action whose actionId equals the given id exactly.
 */
package pdb.app.user.irl.feed

class FeedIdMatcher(
    private val id: String,
) : (HomeFeedsFragment.OverlayAction) -> Boolean {

    override fun invoke(action: HomeFeedsFragment.OverlayAction): Boolean {
        return action.actionId == id
    }
}
