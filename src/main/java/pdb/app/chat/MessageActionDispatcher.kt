package pdb.app.chat

import unnamed.MessageActionEvent

/** The open chat's side of a [MessageActionEvent]: which it holds back, and how it takes the others. */
class MessageActionDispatcher(private val model: ChatViewModel) {

    /** True when the action is held back: its message is not of this chat. */
    fun check(event: MessageActionEvent): Boolean = event.message.cid != model.chatIntentData?.channelKey()

    /** Takes the action as the message menu does: reply answers the message, delete deletes it. */
    fun dispatch(event: MessageActionEvent) {
        when (event.actionId) {
            pdb.app.base.R.id.common_reply -> model.quotedMessage = event.message
            pdb.app.base.R.id.common_delete -> model.deleteMessage(event.message)
        }
    }
}
