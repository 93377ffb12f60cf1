package unnamed

import io.getstream.chat.android.client.events.ChatEvent

/**
 * A batch of events with a unique id, its size and whether it is sorted.
 */
private class EventBatch(
    val id: Int = idGenerator.incrementAndGet(),
    val sortedEvents: List<ChatEvent>,
    val isSorted: Boolean,
) {
    /**
     * Both values are computed once, from the constructor arguments.
     */
    val size: Int = sortedEvents.size
    val isUnsorted: Boolean = !isSorted
}
