package unnamed

/** What kind of conversation a chat screen shows. */
enum class ChatType {
    FRIEND,
    REQUEST,
    EXPIRED,
    INSTANT,
    GROUP,
}
