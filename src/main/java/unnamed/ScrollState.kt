package unnamed

/** Unread badge counts of the chats tab: received and sent requests, visitors, chats, subconscious. */
data class ScrollState(
    val received: Int,
    val sent: Int,
    val visitor: Int,
    val chats: Int = 0,
    val subconscious: Int = 0,
)

typealias TabUnread = ScrollState
