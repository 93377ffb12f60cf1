/*
 * A coroutine context element, found by its companion key, holding a concurrent map from an
 * integer network type to an AsyncCall. Entries stay until removed.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

/**
 * Context.Element 使用完成后一定主动remove，防止上下文在协程的job或者线程中泄漏。
 */
class KeyedElementRegistry : CoroutineContext.Element {
    companion object : CoroutineContext.Key<KeyedElementRegistry>

    override val key: CoroutineContext.Key<*> = KeyedElementRegistry
    val elements = ConcurrentHashMap<Int, AsyncCall>()

    fun putElement(networkType : Int, value: AsyncCall) {
        // A second put for the same network type replaces the earlier call.
        elements[networkType] = value
    }

    fun getElement(networkType : Int) = elements[networkType]

    fun removeElement(networkType : Int) {
        elements.remove(networkType)
    }
}
