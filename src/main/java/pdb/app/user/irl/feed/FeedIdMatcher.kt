package pdb.app.user.irl.feed

/**
 * Predicate for overlay actions; the actionId must equal the id exactly, case included.
 */
class FeedIdMatcher(
    private val id: String,
) : (FeedsPagerFragment.OverlayAction) -> Boolean {

    override fun invoke(action: FeedsPagerFragment.OverlayAction): Boolean {
        return action.actionId == id
    }
}
