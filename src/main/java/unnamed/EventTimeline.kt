/*
 * Keeps added events in order and measures elapsed time from the first one using the injected
 * clock; clear resets both the list and the start time.
 */
package unnamed

class EventTimeline(
    private val now: () -> Number
) {
    private var startTime = 0L
    private val events = mutableListOf<Event>()

    fun addEvent(event: Event) =
        events.run {
            // Only the first event after creation or clear sets the start time.
            if (isEmpty()) startTime = now().toLong()
            add(event)
        }

    fun clear() {
        events.clear()
        startTime = 0L
    }

    // Time passed since the first event was added, or 0 when nothing has been added
    fun getElapsed() = startTime
        .takeIf { startTime != 0L }
        ?.let { now().toLong() - it }
        ?: 0L

    val size get() = events.size

    val isEmpty get() = events.isEmpty()

    /**
     * Returns a sorted copy; null keys come first.
     */
    fun sortedBy(predicate: (Event) -> Comparable<*>?) =
        events.sortedWith(KeySelectorComparator(predicate))

    companion object
}
