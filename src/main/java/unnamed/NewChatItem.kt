package unnamed

/** A row of the new-chats strip above the inbox chats (InboxNewChatsAdapter): rows match by [getId]. */
interface NewChatItem {
    fun getId(): String
}
