/*
 * Folds a coroutine context down to its first ThreadContextElement. It starts from null, takes the
 * first such element it meets, and keeps that one for every later element.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object FirstThreadElementFolder : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
    override fun invoke(found: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? {
        if (found != null) return found // number 2+
        return element as? ThreadContextElement<*> // null for non-thread elements
    }
}
