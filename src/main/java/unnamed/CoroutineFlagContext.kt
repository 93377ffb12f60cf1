/*
 * A coroutine context element that carries one mutable on/off flag and is found through its
 * companion Key.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineFlagContext: AbstractCoroutineContextElement(Key) {
    var enabled = false

    companion object Key : CoroutineContext.Key<CoroutineFlagContext>
}
