package pdb.app.user.irl.feed

import android.view.View
import kotlinx.coroutines.delay
import pdb.app.user.irl.PlayerOverlayActionView

// Hides the player action view, then after a short delay resumes the current holder's indicator
class PlayerOverlayHider(
    private val view: PlayerOverlayActionView,
    private val fragment: HomeFeedsFragment
) : () -> Unit {
    override fun invoke() {
        view.visibility = View.GONE
        HomeFeedsFragment.moveToNextPageOf(fragment, scroll = false)
        fragment.launch {
            delay(16)
            // Read after the delay, so it is the holder of the page moved to; null skips the
            // resume.
            fragment.currentViewHolder?.indicatorController?.resume()
        }
    }
}
