package pdb.app.user.irl.feed

import android.view.View
import pdb.app.user.irl.HomeFeedsViewModel
import unnamed.consumeIfChanged

class ViewModelStateCollector(
    private val fragment: HomeFeedsFragment,
) {

    suspend operator fun invoke(state: HomeFeedsViewModel.UiState) {
        state.attractiveProfile.consumeIfChanged(
            FeedChangeHandler(fragment),
        )
        val guideOverlayView = fragment.getGuideOverlayView()
        // The pushed feed is cleared unless the guide overlay is visible or a noIrlBlock or
        // guideCountIn action is present.
        if ((guideOverlayView == null || guideOverlayView.visibility != View.VISIBLE)
            && (fragment.getOverlayActions().none {
                it.actionId == "noIrlBlock" || it.actionId == "guideCountIn"
            })
        ) {
            fragment.pushFeedToView(null)
        }
    }
}
