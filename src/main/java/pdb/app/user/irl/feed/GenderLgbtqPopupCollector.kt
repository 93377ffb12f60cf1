package pdb.app.user.irl.feed

internal class GenderLgbtqPopupCollector(private val f: HomeFeedsFragment) {
    suspend operator fun invoke(showGenderLgbtqPopup: Pair<Boolean, Boolean>) {
        // Each flag adds or removes its own overlay by name, so the names must match in both
        // calls.
        val (genderPopup, lgbtqPopup) = showGenderLgbtqPopup

        if (genderPopup)
            f.addOverlayActionOf(HomeFeedsFragment.OverlayAction("genderPopup", 3))
        else
            f.removeOverlayOf("genderPopup")

        if (lgbtqPopup)
            f.addOverlayActionOf(HomeFeedsFragment.OverlayAction("lgbtqPopup", 2))
        else
            f.removeOverlayOf("lgbtqPopup")
    }
}
