/*
 * Hides the player overlay and turns off auto-advance. It then resumes the current holder's
 * indicator in a coroutine 16 ms later, after the visibility change.
 */
package pdb.app.user.irl.feed

import android.view.View
import kotlinx.coroutines.delay

import pdb.app.user.irl.PlayerOverlayActionView

class HidePlayerOverlayAction(
    private val overlayView: PlayerOverlayActionView,
    private val fragment: HomeFeedsFragment,
) : () -> Unit {
    override fun invoke() {
        overlayView.visibility = View.GONE
        fragment.autoAdvance = false
        fragment.launch {
            delay(16L)
            fragment.currentHolder?.indicatorController?.resume()
        }
    }
}
