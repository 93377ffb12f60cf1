package pdb.app.search.home

import androidx.lifecycle.Observer
import unnamed.FunctionDelegateProvider

/**
 * Observer that forwards every change to the wrapped function; two instances are equal
 * when they wrap the same function.
 */
class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>,
        FunctionDelegateProvider {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Any observer exposing the same function delegate counts as equal, even one of another class.
     * hashCode uses the same delegate, which keeps it consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionDelegateProvider &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
