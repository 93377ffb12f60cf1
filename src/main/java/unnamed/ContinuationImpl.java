/*
 * Continuation base that keeps a coroutine context and lazily wraps itself through the context's
 * interceptor. intercepted() caches the wrapper on first use, and releaseIntercepted() hands a
 * real wrapper back to that interceptor before resetting the cache.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContinuationImpl extends CoroutineBase {
    /**
     * Null until the first intercepted() call; transient, so it is never serialized.
     */
    private transient Continuation<Object> intercepted;
    private final CoroutineContext _context;

    public ContinuationImpl(Continuation<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }

    public ContinuationImpl(Continuation<Object> continuation) {
        // With a null parent the stored context is null, and getContext() then throws.
        this(continuation, continuation != null ? continuation.getContext() : null);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this._context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    public final Continuation<Object> intercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation == null) {
            CoroutineContinuationInterceptor interceptor = (CoroutineContinuationInterceptor) getContext().get(CoroutineContinuationInterceptor.Key);
            // Falls back to this when there is no interceptor or it returns null, so later calls
            // skip the context lookup.
            continuation = (interceptor == null || (continuation = interceptor.interceptContinuation(this)) == null) ? this : continuation;
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // Only a wrapper made by an interceptor is released; null or this means nothing was
        // intercepted.
        if (!(continuation == null || continuation == this)) {
            CoroutineContextElement coroutineContextElement = getContext().get(CoroutineContinuationInterceptor.Key);
            Intrinsics.checkNotNull(coroutineContextElement);
            ((CoroutineContinuationInterceptor) coroutineContextElement).releaseInterceptedContinuation(continuation);
        }
        this.intercepted = CoroutineSingletons.UNDECIDED;
    }
}
