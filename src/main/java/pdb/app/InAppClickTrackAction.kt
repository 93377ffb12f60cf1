/*
 * Fills the tracking bundle for an in-app message click and routes to the message's routerUrl.
 */
package pdb.app

import android.os.Bundle

import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage

import pdb.app.base.router.Router

class InAppClickTrackAction(private val action: Action, private val inAppMessage: InAppMessage) :
    (Bundle) -> Unit {
    override fun invoke(params: Bundle) {
        // The button label is added only when the action has a button whose text is present.
        action.button?.text?.text?.let { label ->
            params.putString("button", label)
        }
        inAppMessage.data?.let {
            // Routing happens inside the params callback, so it runs when track invokes this.
            it["routerUrl"]?.let { routerUrl ->
                Router.tryRoute(routerUrl)
            }
        }
    }
}
