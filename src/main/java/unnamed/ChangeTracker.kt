package unnamed

/**
 * A value in a UI state that remembers whether the screen has handled its latest change. Each
 * [update] makes a new tracker one [version] further on; [consumeIfChangedOrReady] hands the value
 * to the screen once per tracker, and never for the empty state a screen starts with.
 */
class ChangeTracker<out T>(val data: T, val version: Int = 0) {

    @Volatile
    private var consumed = false

    /** Marks the change handled; true only for the first call after an [update]. */
    fun markConsumed(): Boolean {
        if (!isReady || consumed) return false
        consumed = true
        return true
    }

    val value: T
        get() = data

    /** Whether [markConsumed] has handed this change out already. */
    val isConsumed: Boolean
        get() = consumed

    /** False until the first [update]. */
    val isReady: Boolean
        get() = version > 0

    fun <R> update(newValue: R): ChangeTracker<R> = ChangeTracker(newValue, version + 1)

    /** Same as [update]. */
    fun <R> withValue(newValue: R): ChangeTracker<R> = update(newValue)

    override fun toString(): String = "ChangeTracker(v$version, $data)"

    companion object {
        /** The state before any value arrived; its data must not be read until updated. */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> createEmptyState(): ChangeTracker<T> = ChangeTracker(null as T, 0)

        @JvmStatic
        fun <T> createEmptyState(initial: T): ChangeTracker<T> = ChangeTracker(initial, 0)

        @JvmStatic
        fun <T> initial(): ChangeTracker<T> = createEmptyState()
    }
}

/** Runs [action] with the value when it changed since the screen last handled this tracker. */
inline fun <T> ChangeTracker<T>.consumeIfChangedOrReady(action: (T) -> Unit) {
    if (markConsumed()) {
        action(data)
    }
}
