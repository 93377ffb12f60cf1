package unnamed

/** Instant-chat actions the server pushes over the user's websocket ([key] is the wire action). */
enum class SocketAction(val key: String) {
    InstantChatCurrent("instantChatCurrent"),
    InstantChatConvertedToFriend("instantChatConvertedToFriend"),
    InstantChatStoppedV2("instantChatStoppedV2"),
    InstantChatCreatorReceived("instantChatCreatorReceived"),
    InstantChatProgressUpdate("instantChatProgressUpdate"),
    InstantChatCreatorNoReply("instantChatCreatorNoReply"),
}
