package unnamed

import io.getstream.chat.android.models.User

// Presence and membership of a chat user, from the chat user and the extra data the backend keeps
// on it ("isPro", "hideOnline").

/** Whether the user has a pro subscription. */
fun User.isPro(): Boolean = extraData["isPro"] as? Boolean ?: false

/** Whether the user lets others see their presence. */
fun User.isPresenceVisible(): Boolean = invisible != true && extraData["hideOnline"] != true

/** Whether the user shows as online now. */
fun User.isShownOnline(): Boolean = online && isPresenceVisible()

fun isUserOnline(user: User): Boolean = user.isShownOnline()
