package pdb.app.user.irl.feed

import unnamed.ValuePair

class PopupVisibilityHandler(
    private val fragment: FeedsPagerFragment,
) {
    /**
     * Each flag independently shows or dismisses its overlay; dismiss keys must match the added
     * names.
     */
    suspend operator fun invoke(pair: ValuePair<Boolean, Boolean>) {
        val (btw, btw2) = pair
        if (btw) {
            // Under SortByOrderComparator, index 3 sorts after the LGBTQ popup's 2.
            FeedsPagerFragment.addOverlayActionFrom(fragment, FeedsPagerFragment.OverlayAction("genderPopup", 3))
        } else {
            FeedsPagerFragment.dismissOverlayAction(fragment, "genderPopup")
        }
        if (btw2) {
            FeedsPagerFragment.addOverlayActionFrom(fragment, FeedsPagerFragment.OverlayAction("lgbtqPopup", 2))
        } else {
            FeedsPagerFragment.dismissOverlayAction(fragment, "lgbtqPopup")
        }
    }
}
