/*
 * Folds a context into a ThreadContextStack. Each ThreadContextElement updates the thread using
 * the stack's context and is pushed together with the old value it returned, while other elements
 * pass through unchanged.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object UpdateThreadFolder : Function2<ThreadContextStack, CoroutineContext.Element, ThreadContextStack> {
    override fun invoke(state: ThreadContextStack, element: CoroutineContext.Element): ThreadContextStack {
        if (element is ThreadContextElement<*>) {
            @Suppress("UNCHECKED_CAST")
            element as ThreadContextElement<Any?>
            state.push(element, element.updateThreadContext(state.context))
        }
        return state
    }
}
