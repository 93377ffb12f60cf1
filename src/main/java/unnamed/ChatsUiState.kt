package unnamed

/** A list of chats with its load state; the same state the chats tab keeps. */
typealias ChatsUiState = HomeChatsTabState
