/*
 * Computes the value on first access and caches it. Several threads may run the initializer at
 * once, but only the result that wins the compare-and-set on _value is kept.
 */
package unnamed

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class LazyImpl<T>(initializer: () -> T) : Lazy<T>, Serializable {
    @Volatile
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = UNINITIALIZED_VALUE

    // final field is required to enable safe publication of constructed instance
    private val finalValue: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            val typedValue = initializer

            // A null initializer means a winner has already stored its value, because the
            // initializer is cleared only after the compare-and-set succeeds.
            if (typedValue != null) {
                val newValue = typedValue()
                // A losing thread drops its own result and returns the winner's value.
                if (VALUE_UPDATER.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                    initializer = null
                    return newValue
                }
            }

            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    private fun writeReplace(): Any = InitializedLazy(value)

    companion object {
        // Targets the volatile _value field by name, so renaming that field breaks creation of the
        // updater.
        private val VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            LazyImpl::class.java, Any::class.java, "_value"
        )
    }
}
