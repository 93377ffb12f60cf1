package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A UI state value that is acted on once: a state made with a value counts as a change until it
 * is consumed. fromUser marks a value the user picked (rather than one loaded).
 */
class StateValue<T>(val value: T? = null, val fromUser: Boolean = false) {

    private val consumed = AtomicBoolean(false)

    /** True while there is a value that has not been consumed yet. */
    val isChanged: Boolean
        get() = value != null && !consumed.get()

    /**
     * The value the first time it is asked for, null afterwards (and when there is none).
     */
    fun consume(): T? = if (value != null && consumed.compareAndSet(false, true)) value else null

    override fun toString(): String = "StateValue($value, changed=$isChanged)"

    companion object {
        fun <T> off(): StateValue<T> = StateValue()

        fun <T> emptyState(): StateValue<T> = StateValue()
    }
}
