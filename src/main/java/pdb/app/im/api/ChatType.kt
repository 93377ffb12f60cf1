package pdb.app.im.api

/** The kind of a chat: with a friend, a request, an expired request, an instant chat or a group. */
enum class ChatType {
    FRIEND,
    REQUEST,
    EXPIRED,
    INSTANT,
    GROUP,
}
