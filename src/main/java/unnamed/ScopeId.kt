package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Names the coroutine scope it is part of, so its coroutines can be told apart.
 */
class ScopeId(val id: String) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ScopeId>

    override fun toString(): String = "ScopeId($id)"
}
