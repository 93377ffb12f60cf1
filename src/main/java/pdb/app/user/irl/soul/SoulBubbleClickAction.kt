/*
 * Bubble click handler: tracks the click, navigates home, then posts a Received ConnectSoulEvent
 * delayed 350L.
 */
package pdb.app.user.irl.soul

import pdb.app.base.router.Router

import unnamed.Analytics
import unnamed.ConnectSoulEvent
import unnamed.EventBus

val SoulBubbleClickAction: () -> Unit = {
    Analytics.track("connectSoulBubbleTextClick")
    Router.toHome(500)
    EventBus.post(ConnectSoulEvent(ConnectSoulEvent.Status.Received), 350L)
}
