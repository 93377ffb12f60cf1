package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object ThreadCountFolder : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            // An element kept earlier (not an Int) counts as 1, so the next one gives 2.
            val count = countOrElement as? Int ?: 1
            // the first element found is kept itself, further ones turn it into a count
            return if (count != 0) count + 1
            else element
        }
        return countOrElement
    }
}
