package unnamed

import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The key that defines *the* context interceptor.
     */
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * Returns a wrapper continuation for the given [continuation] that intercepts
     * all resumptions.
     */
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * Invoked when the continuation returned by [interceptContinuation] is no longer needed
     * and can be cleaned up.
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>) {}

    /**
     * A plain key matches only the companion Key. For a polymorphic key, this interceptor matches
     * when its own key is a subkey and tryCast accepts it.
     */
    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        if (key !is AbstractCoroutineContextKey<*, *>) {
            if (Key === key) return this as E
            return null
        }
        return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // This mirrors get. Removing a matching key leaves EmptyCoroutineContext, because this
        // element is the whole context. Any other key returns this unchanged.
        if (key !is AbstractCoroutineContextKey<*, *>) return if (Key === key) EmptyCoroutineContext else this
        return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
    }
}
