/*
 * Holds a failure cause together with a handled flag that goes from unset to set at most once,
 * even when several threads race to set it.
 */
package unnamed

import kotlinx.atomicfu.atomic

open class CompletedExceptionally
constructor(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {
    private val _handled = atomic(if (handled) 1 else 0)

    val isHandled: Boolean get() = _handled.value != 0

    // Returns true only for the caller whose compare-and-set moves the flag from 0 to 1, and false
    // once it is already 1, including when the object was built with handled = true.
    fun markHandled(): Boolean = _handled.compareAndSet(0, 1)

    override fun toString(): String = "$classSimpleName[$cause]"
}
