package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol

/**
 * Old state returned when the context holds no thread context elements, so there is nothing to restore.
 */
@JvmField internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Stateless folders shared as singletons and reused by every fold below.
 */
@JvmField internal val countThreads = ThreadCountFolder

@JvmField internal val firstThreadElement = FirstThreadElementFolder

@JvmField internal val updateThreads = UpdateThreadFolder

/**
 * oldState must be the value updateThreadContext returned for this same context.
 */
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return // very easy to check & fast path
    // A stack comes only from the slow path, when two or more elements were updated.
    if (oldState is ThreadContextStack) {
        // Slow path, restore threads
        oldState.restore(context)
    } else {
        // Fast path, restore single element, we know that there is only one
        @Suppress("UNCHECKED_CAST")
        val element = context.fold<ThreadContextElement<*>?>(null, firstThreadElement) as ThreadContextElement<Any?>
        // oldState is the value this element's updateThreadContext returned earlier.
        element.restoreThreadContext(context, oldState)
    }
}

/**
 * Number of thread context elements in the [context], 0 when there is none,
 * or the element itself when there is exactly one.
 */
internal fun countThreads(context: CoroutineContext): Any {
    // Never null, because the fold starts at 0 and the folder returns only a count or an element.
    return context.fold(0, countThreads)!!
}

/**
 * Updates the thread context elements of [context] and returns their old values.
 * @param countOrElement either a number of thread context elements from the context for slow-path
 *        or a thread context element for the sole context element for fast-path; counted here when null.
 * @return oldState or [NO_THREAD_ELEMENTS] if nothing to restore in the thread.
 */
internal fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    // Null means the caller did not count beforehand, so count here.
    val countOrElement2 = countOrElement ?: countThreads(context)
    return when {
        // With no elements there is nothing to change, and restoring later takes the early return.
        countOrElement2 === 0 -> NO_THREAD_ELEMENTS
        countOrElement2 is Int -> {
            // slow path -- use slower but more generic ThreadContextStack
            context.fold(ThreadContextStack(context, countOrElement2), updateThreads)
        }
        else -> {
            // fast path -- use already captured the first element from the context from countThreads
            // and still can avoid allocation of ThreadContextStack
            @Suppress("UNCHECKED_CAST")
            (countOrElement2 as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }
}
