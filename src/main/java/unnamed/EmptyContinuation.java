/*
 * Singleton continuation whose context is the empty execution context. Its resumeWith discards any
 * result it receives, whether success or failure.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class EmptyContinuation implements Continuation2 {

    public static final EmptyContinuation INSTANCE = new EmptyContinuation();
    public static final ExecutionContext emptyContext = EmptyExecutionContext.INSTANCE;

    @Override
    public ExecutionContext getContext() {
        return emptyContext;
    }

    @Override
    public void resumeWith(Object result) {
    }
}
