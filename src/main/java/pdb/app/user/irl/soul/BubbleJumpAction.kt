/*
 * Logs a bubble-click analytics event, then routes to the bubble's jump link.
 */
package pdb.app.user.irl.soul

import androidx.compose.runtime.State
import pdb.app.base.router.Router
import pdb.app.repo.connect.BubbleItem
import unnamed.Analytics3

class BubbleJumpAction(private val info: State<BubbleItem>) : () -> Unit {
    override fun invoke() {
        Analytics3.countEvent("connectSoulCreateBubbleClick")
        // This reads the State on each click, so the link always comes from the bubble shown at
        // that moment.
        Router.tryRoute(info.value.buttonJumpLink)
    }
}
