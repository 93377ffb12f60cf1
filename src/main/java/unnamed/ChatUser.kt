package unnamed

/** How the user of a chat met the other one, under the name the chat helpers use. */
typealias ChatUser = pdb.app.chat.ChatViewModel.BetweenState
