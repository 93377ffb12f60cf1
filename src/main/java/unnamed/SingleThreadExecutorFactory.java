/*
 * Parameterless function that builds an executor backed by one worker thread; the shared INSTANCE
 * can be passed wherever a Function0 supplier is expected.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SingleThreadExecutorFactory extends LambdaBase implements Function0<ExecutorService> {
    public static final SingleThreadExecutorFactory INSTANCE = new SingleThreadExecutorFactory();

    public SingleThreadExecutorFactory() {
        super(0);
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newSingleThreadExecutor();
    }
}
