package unnamed

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.User

/** The other member of a 1:1 channel. */
fun Channel.channelUser(): User? {
    val me = ChatClient.instance().getCurrentUser()?.id
    return members.firstOrNull { it.user.id != me }?.user
}

/** The personality type a chat user shows next to their name (e.g. "INFP"). */
fun User.mbtiLabel(): String? = (extraData["mbti"] as? String)?.takeIf { it.isNotEmpty() }

/** The label of the user's type, used as a preference key too. */
fun User.typeLabel(): String? = mbtiLabel()
