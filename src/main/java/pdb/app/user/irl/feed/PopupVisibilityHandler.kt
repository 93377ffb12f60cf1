/*
 * Turns a pair of flags into overlay actions on the fragment. The first flag controls the gender
 * popup and the second the LGBTQ popup. A true flag adds the action with order index 3 or 2, and a
 * false flag removes it by key.
 */
package pdb.app.user.irl.feed

import unnamed.ValuePair

class PopupVisibilityHandler(
    private val fragment: HomeFeedsFragment,
) {
    suspend operator fun invoke(pair: ValuePair<Boolean, Boolean>) {
        val (btw, btw2) = pair
        if (btw) {
            fragment.addOverlayAction(HomeFeedsFragment.OverlayAction("genderPopup", 3))
        } else {
            fragment.removeOverlayAction("genderPopup")
        }
        if (btw2) {
            fragment.addOverlayAction(HomeFeedsFragment.OverlayAction("lgbtqPopup", 2))
        } else {
            fragment.removeOverlayAction("lgbtqPopup")
        }
    }
}
