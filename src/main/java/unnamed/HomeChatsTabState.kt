package unnamed

import pdb.app.chat.channels.ChatListItem

/** Channels shown on the chats tab, their load state and how their rows show. */
data class HomeChatsTabState(
    val items: List<ChatListItem.ChatChannel>,
    val loadState: LoadState = LoadState.NONE,
    val blurMessage: Boolean = false,
    val showRegion: Boolean = true,
    val showGender: Boolean = true,
) {
    /** The channels, for list screens that read a state's result. */
    val result: List<ChatListItem.ChatChannel>? get() = items
}
