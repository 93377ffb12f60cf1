package unnamed

import io.getstream.chat.android.models.Message

/**
 * A component that makes message handling in the thread context easier.
 */
internal class ThreadMessageHelper(val threadStateLogic: ThreadStateLogic) {

    /**
     * The state of the currently loaded thread.
     */
    private val threadState: ThreadState = threadStateLogic.threadState()

    /**
     * Inserts or updates the [message] in the thread.
     *
     * @param message Fresh [Message] object.
     */
    fun upsertMessage(message: Message) {
        // Cache changes go through threadStateLogic; this class holds only a read view of its
        // state.
        threadStateLogic.upsertMessage(message)
    }

    /**
     * Returns a copy of the cached [Message] object that matches the [messageId] param.
     *
     * @param messageId ID of the message to search for.
     * @return A copy of the cached [Message] object, or null if there is none.
     */
    fun findMessage(messageId: String): Message? = threadState.messagesById().value[messageId]?.copy()

    /**
     * Handles message events and applies the additional changes for the mapped cached message object.
     *
     * @param events Events carrying the messages to update.
     */
    fun handleEvents(events: List<MessageEvent>) {
        // Merge own reactions with the current event message and mutate cache to reflect the changes.
        val updatedMessages = events.map { event: MessageEvent ->
            val message = findMessage(event.message.id)

            // Prefer own reactions from the local cache, falling back to the event's message.
            val newOwnReactions = message?.ownReactions ?: event.message.ownReactions

            // Update reply message parent.
            if (event is ReplyMessageEvent) {
                // The parent is looked up only among loaded thread messages. If it is not loaded,
                // replyTo becomes null even when the event carried one.
                event.message
                    .copy(
                        ownReactions = newOwnReactions,
                        replyTo = threadState.messages().value.firstOrNull { it.id == event.message.replyMessageId },
                    )
            } else {
                event.message.copy(ownReactions = newOwnReactions)
            }
        }

        // All events are mapped before this single batch upsert, so every lookup above reads the
        // cache as it was before these events.
        updateMessages(updatedMessages)
    }

    /**
     * Updates the list of loaded thread replies with the added or edited message.
     *
     * @param message A message object.
     */
    fun updateMessage(message: Message) {
        // A single message uses the same batch upsert path as updateMessages.
        updateMessages(listOf(message))
    }

    /**
     * Updates the list of loaded thread replies with the added or edited messages.
     *
     * @param messages Message objects to be added.
     */
    fun updateMessages(messages: List<Message>) {
        threadStateLogic.upsertMessages(messages)
    }
}
