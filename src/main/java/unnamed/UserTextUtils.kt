package unnamed

import io.getstream.chat.android.models.User

/**
 * Texts about chat users.
 */
object UserTextUtils {
    /** The personality line a chat user carries in its extra data ("INFP 4w5 ..."), if any. */
    fun personalityText(user: User): String? =
        (user.extraData["personalities"] as? String)?.takeIf { it.isNotBlank() }
}
