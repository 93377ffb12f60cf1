/*
 * Base for building chains of asynchronous results. Concrete subclasses supply describe, and
 * combineAll or combineOne wrap an input and its futures in a chain object that receives this
 * builder as its first argument. The static accessors expose the dispatcher, executor and handler
 * to those chain classes, and nullFuture is one shared, already-completed result holding null.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public abstract class FutureChainBuilder {
    public final TaskDispatcher dispatcher;
    public final ScheduledExecutorService executor;
    public final ChainHandler handler;
    public static final AsyncResult nullFuture = AsyncResults.immediate(null);

    public FutureChainBuilder(TaskDispatcher dispatcher, ScheduledExecutorService executor, ChainHandler handler) {
        this.dispatcher = dispatcher;
        this.executor = executor;
        this.handler = handler;
    }

    public static ChainHandler handlerOf(FutureChainBuilder builder) {
        return builder.handler;
    }

    public static AsyncResult getNullFuture() {
        return nullFuture;
    }

    public static TaskDispatcher dispatcherOf(FutureChainBuilder builder) {
        return builder.dispatcher;
    }

    public static ScheduledExecutorService executorOf(FutureChainBuilder builder) {
        return builder.executor;
    }

    public abstract String describe(Object obj);

    public final CombinedChain combineAll(Object input, AsyncResult... inputFutures) {
        // Arrays.asList wraps the varargs array without copying, so the list is fixed-size and
        // reflects later writes to that array; with no futures it is empty.
        return new CombinedChain(this, input, Arrays.asList(inputFutures), null);
    }

    public final SingleChain combineOne(Object input, AsyncResult inputFuture) {
        // The single future is passed twice on its own and once inside a one-element immutable
        // list.
        List asList = Collections.singletonList(inputFuture);
        return new SingleChain(this, input, null, inputFuture, asList, inputFuture, null);
    }
}
