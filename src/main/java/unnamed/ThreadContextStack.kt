/*
 * Records thread-context elements together with the values they replaced, so they can be restored
 * in reverse order.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

class ThreadContextStack(val context: CoroutineContext, initialPrintedSize: Int) {

	val values = arrayOfNulls<Any?>(initialPrintedSize)

	val elements = arrayOfNulls<ThreadContextElement<Any?>>(initialPrintedSize)
	
	var size = 0

    /**
     * Stores the old value and its element at the same slot, index size.
     */
    fun push(element: ThreadContextElement<Any?>, oldValue: Any?) {
		values[size] = oldValue
		size++
		elements[size - 1] = element
    }

    // restores in reverse order of pushing
    fun restore(context: CoroutineContext) {
		for (i in elements.indices.reversed()) { elements[i]!!.restoreThreadContext(context, values[i]) }
    }
}
