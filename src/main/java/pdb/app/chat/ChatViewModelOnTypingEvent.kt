/*
 * Sets hasOtherUserTyping when the event lists any user other than the current one; an empty list
 * clears it.
 */
package pdb.app.chat

import io.getstream.chat.android.models.TypingEvent
import pdb.app.common.UserContext

fun ChatViewModel.onTypingEvent(event: TypingEvent) {
    emitUpdate {
        val hasOtherUser = event.users.any { !UserContext.isCurrentUser(it.id) }
        copy(hasOtherUserTyping = hasOtherUser)
    }
}
