/*
 * Deletes a group message by id through the API, then passes the response's error field to
 * ErrorHandler.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Message
import unnamed.ErrorHandler

suspend fun ChatViewModel.deleteMessageRemote(groupId: String, message: Message) {
    api.deleteMessage(groupId, message.id).let {
        ErrorHandler.handleError(it.error)
    }
}
