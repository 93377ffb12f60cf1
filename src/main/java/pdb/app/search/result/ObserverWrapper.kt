/*
 * Adapts a Kotlin function to a LiveData Observer and forwards each changed value to it.
 */
package pdb.app.search.result

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = function

    /**
     * Two wrappers are equal when they wrap the same function, so a new wrapper of that function
     * matches one already registered.
     */
    final override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(value: Any?) {
        return function(value)
    }
}
