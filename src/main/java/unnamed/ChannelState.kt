package unnamed

/**
 * The action button a chat row in the inbox shows: open a blurred request, accept a request, or
 * send a super chat.
 */
enum class ChannelState {
    Open,
    Accept,
    Super
}
