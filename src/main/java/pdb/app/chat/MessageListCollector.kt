package pdb.app.chat

import unnamed.MessageComponents

/**
 * Returns a copy of the given message components.
 */
class MessageListCollector(
    private val items: List<MessageComponents>,
) {

    /**
     * Returns a new list, so later changes to the source list don't affect it.
     */
    fun collect(): List<MessageComponents> {
        return items.toList()
    }
}
