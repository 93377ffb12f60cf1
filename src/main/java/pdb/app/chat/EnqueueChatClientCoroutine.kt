/*
 * Marks every chat read through the chat client and enqueues that call.
 */
package pdb.app.chat

import unnamed.ImManager

private suspend fun enqueueChatClient() {
    ImManager.initClientOrDefault().markAllRead().enqueue()
}
