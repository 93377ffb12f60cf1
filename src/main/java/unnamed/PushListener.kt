package unnamed

import com.google.firebase.messaging.RemoteMessage

/**
 * Receives pushes and token changes from PDBFirebaseMessagingService.
 */
interface PushListener {
    /**
     * @return true when this listener handled the message.
     */
    fun onMessageReceived(remoteMessage: RemoteMessage): Boolean

    fun onNewToken(token: String)
}
