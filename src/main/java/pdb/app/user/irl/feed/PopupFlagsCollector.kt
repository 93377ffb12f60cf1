/*
 * Mirrors a pair of popup flags onto the fragment's overlay actions, adding "genderPopup" or
 * "lgbtqPopup" when its flag is true and removing it otherwise.
 */
package pdb.app.user.irl.feed

import unnamed.ValuePair

class PopupFlagsCollector(private val fragment: FeedsPagerFragmentPerf) {
    suspend operator fun invoke(flags: ValuePair<Boolean, Boolean>) {
        val (showGenderPopup, showLGBTQPopup) = flags
        // The flags are handled independently, so both overlays can be added at once.
        if (showGenderPopup) {
            fragment.addOverlayAction(
                FeedsPagerFragmentPerf.OverlayAction("genderPopup", 3)
            )
        } else {
            fragment.removeOverlayAction("genderPopup")
        }
        if (showLGBTQPopup) {
            fragment.addOverlayAction(
                FeedsPagerFragmentPerf.OverlayAction("lgbtqPopup", 2)
            )
        } else {
            fragment.removeOverlayAction("lgbtqPopup")
        }
    }
}
