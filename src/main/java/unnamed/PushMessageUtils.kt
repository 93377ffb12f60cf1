package unnamed

import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import io.getstream.chat.android.models.PushMessage

/**
 * Reads Stream Chat's pushes out of Firebase messages: which messages are chat pushes, the message
 * and channel they name, and the app link that opens that chat.
 */
object PushMessageUtils {
    private const val SENDER = "stream.chat"

    /** A push sent by Stream Chat that names its channel and message. */
    fun isChatMessage(remoteMessage: RemoteMessage): Boolean = remoteMessage.data.let {
        it["sender"] == SENDER && !it["channel_type"].isNullOrEmpty() && !it["channel_id"].isNullOrEmpty() &&
            !it["message_id"].isNullOrEmpty()
    }

    fun toPushMessage(remoteMessage: RemoteMessage): PushMessage = remoteMessage.data.let {
        PushMessage(
            channelId = it["channel_id"].orEmpty(),
            messageId = it["message_id"].orEmpty(),
            channelType = it["channel_type"].orEmpty(),
            extraData = it,
        )
    }

    fun channelCid(pushMessage: PushMessage): String = "${pushMessage.channelType}:${pushMessage.channelId}"

    /** pdb://app.pdb/chat_notify/{channelType}/{channelId}/uid/{receiverId}, the link Router opens the chat by. */
    fun buildDeepLink(intent: Intent): Uri = Uri.Builder().scheme("pdb").authority("app.pdb")
        .appendPath("chat_notify")
        .appendPath(intent.getStringExtra("channel_type").orEmpty())
        .appendPath(intent.getStringExtra("channel_id").orEmpty())
        .appendPath("uid")
        .appendPath(intent.getStringExtra("receiver_id").orEmpty())
        .build()
}
