/*
 * Push listener that turns FORTUNE-type notification messages into an in-app toast; returns true
 * only when the message is shown or deliberately suppressed.
 */
package pdb.app

import com.google.firebase.messaging.RemoteMessage

import pdb.app.base.toast.AppToast
import pdb.app.user.subconscious.SubconsciousActivity

import unnamed.ContextHolder2
import unnamed.AppContext
import unnamed.PushListener

class FirebaseMessageHandler: PushListener {
    override fun onNewToken(token: String) {

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) : Boolean {
        // Data-only messages, with no notification payload, are declined with false.
        val notification = remoteMessage.notification ?: return false
        if (remoteMessage.data["messageType"] != "FORTUNE")
            return false
        // While SubconsciousActivity is in front the message counts as handled but no toast
        // appears.
        if (ContextHolder2.currentActivity() is SubconsciousActivity) {
            return true
        }
        val toast = AppToast.newBuilder().setContent(notification.body ?: "")
        // A missing title declines the message even though the builder already holds the body.
        val title = notification.title ?: return false
        toast.setTitle(title)
            .setStyle(R.drawable.ic_push_fortune)
            .setLabel(AppContext.appContext().getString(R.string.push_message_button_fortune_button))
            .setUrl(remoteMessage.data["jumpURL"] ?: "")
            .show()
        return true
    }
}
