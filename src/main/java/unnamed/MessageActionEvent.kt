package unnamed

import io.getstream.chat.android.models.Message

/** Asks the open chat to take the message menu's action [actionId] on [message]. */
data class MessageActionEvent(val message: Message, val actionId: Int) : BusEvent
