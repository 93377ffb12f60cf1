/*
 * Mirrors two flags onto the fragment's overlays, adding or removing "genderPopup" and
 * "lgbtqPopup" by name.
 */
package pdb.app.user.irl.feed

internal class GenderLgbtqPopupCollector(private val fragment: HomeFeedsFragment) {
    suspend operator fun invoke(showGenderLgbtqPopup: Pair<Boolean, Boolean>) {
        val (genderPopup, lgbtqPopup) = showGenderLgbtqPopup

        // Each flag is applied on every call, so a false value removes an overlay that an earlier
        // call added.
        if (genderPopup)
            fragment.addOverlayActionOf(HomeFeedsFragment.OverlayAction("genderPopup", 3))
        else
            fragment.removeOverlayOf("genderPopup")

        if (lgbtqPopup)
            fragment.addOverlayActionOf(HomeFeedsFragment.OverlayAction("lgbtqPopup", 2))
        else
            fragment.removeOverlayOf("lgbtqPopup")
    }
}
