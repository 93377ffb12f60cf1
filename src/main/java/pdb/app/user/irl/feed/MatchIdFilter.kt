/*
 * Predicate that keeps overlay actions whose id equals the id given at construction.
 */
package pdb.app.user.irl.feed

class MatchIdFilter(private val id: String) : (HomeFeedsFragment.OverlayAction) -> Boolean {

    override fun invoke(action: HomeFeedsFragment.OverlayAction): Boolean {
        return action.id == this.id
    }

}
