/*
 * Extension builders that wrap an AsyncCall in another call type for mapping, flat-mapping,
 * retrying, filtering, identifying or combining. Each builder only constructs its wrapper from the
 * receiver and the given arguments. Only launchAwait starts work, by launching a coroutine that
 * awaits the call.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A GatedCall is replaced by the result of its createCall; any other call is returned unchanged.
 */
public fun AsyncCall<*>.unwrapDelegate(): AsyncCall<*> {
    return if (this is GatedCall) this.createCall() else this
}

/**
 * The launched Job is not returned, so the caller cannot cancel this await on its own, only
 * through the scope.
 */
public fun AsyncCall<*>.launchAwait(scope: CoroutineScope) {
        scope.launch {
            this@launchAwait.await()
        }
    }


public fun <T : Any?> AsyncCall<T>.mapAsync(
    scope: CoroutineScope,
    function: (CoroutineScope, T) -> AsyncCall<*>,
): AsyncCall<*> {
    return MappedAsyncCall(this, scope, function)
}

public fun <T : Any?> AsyncCall<T>.mapLatestIn(
    scope: CoroutineScope,
    function: (T) -> AsyncCall<*>,
): AsyncCall<*> {
    return ScopedCall(this, scope, function)
}

public fun <T : Any?> AsyncCall<T>.mapValues(mapper: (T) -> Any?): AsyncCall<*> {
    return MapCall(this, mapper)
}

public fun <T : Any?> AsyncCall<T>.flatMapIn(
    scope: CoroutineScope,
    function: (CoroutineScope, T) -> AsyncCall<*>,
): CoroutineCall<T> {
    return CoroutineCall(this, scope, function)
}

public fun <T : Any?> AsyncCall<T>.retryWith(
    scope: CoroutineScope,
    retryPolicy: RetryExecutor,
): AsyncCall<*> {
    // The given policy is wrapped in a RetryHandler before the RetryCall is built.
    return RetryCall(this, scope, RetryHandler(retryPolicy))
}

public fun <T : Any?> AsyncCall<T>.filterWith(
    scope: CoroutineScope,
    precondition: (T) -> AsyncCall<Boolean>,
): AsyncCall<*> {
    return FilterCall(this, scope, precondition)
}

public fun <T : Any?> AsyncCall<T>.identifyBy(
    scope: CoroutineScope,
    identifier: () -> Any?,
): AsyncCall<*> {
    return identifiedCall(this, identifier, scope)
}

public fun <T : Any?> AsyncCall<T>.callWith(call: AsyncCall<*>): AsyncCall<*> {
    return CombinedCall(this, call)
}

/**
 * Maps each value to Unit through mapValues.
 */
public fun <T : Any> AsyncCall<T>.discardValues(): AsyncCall<*> {
    return mapValues { }
}

internal val DISCARD_BLOCK: (Any) -> Unit = {}
internal val EMPTY_CONSUMER: (ChatError) -> Unit = {}
