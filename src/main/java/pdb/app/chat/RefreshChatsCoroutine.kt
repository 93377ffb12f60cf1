/*
 * Refreshes the chats by calling the view model's refresh.
 */
package pdb.app.chat

private suspend fun ChatViewModel.refreshChats() {
    refresh()
}
