package unnamed

import io.getstream.chat.android.models.Message

object MessageUtils {
    /** Id of the member a "joined the group" system message is about. */
    fun getJoinGroupUserId(message: Message): String? = message.getJoinGroupUserId()

    /** Name of the member a "joined the group" system message is about. */
    fun getJoinGroupUsername(message: Message): String? =
        (message.extraData["joinGroupUsername"] as? String)?.takeIf { it.isNotEmpty() }
}
