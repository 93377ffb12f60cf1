package pdb.app.inbox.chats

import pdb.app.chat.channels.ChatListItem
import unnamed.ChannelState

/**
 * Channel-state callback that ignores both arguments and does nothing.
 */
val NoOpChannelStateAction: (ChatListItem, ChannelState) -> Unit = { _, _ -> }
