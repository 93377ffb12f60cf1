/*
 * Collapses the input panel, then, only if a story item is current, stores it as pendingSendTarget
 * and opens the image picker.
 */
package pdb.app.user.irl.feed

import unnamed.PickImageRequest

class ResetAndLaunchAction(
    private val panel: InputPanel,
    private val perf: FeedsPagerFragmentPerf
) : Function0<Unit> {
    override fun invoke() {
        panel.collapse()
        val storyItem = perf.storyFeedBinder.getCurrentStoryItem()
        // With no current story, the collapse is the only effect.
        if (storyItem != null) {
            perf.pendingSendTarget = storyItem
            perf.mediaPickerLauncher.launch(PickImageRequest.create())
        }
    }
}
