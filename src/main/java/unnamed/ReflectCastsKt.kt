/*
 * Casts a value to the receiver type after a check, so null or a mismatched value throws
 * ClassCastException.
 */
package unnamed

import kotlin.reflect.KClass

inline fun <T : Any> KClass<T>.castTo(value: Any?): T {
    if (!isInstance(value)) {
        throw ClassCastException("Value cannot be cast to $qualifiedName")
    }
    return value as T
}
