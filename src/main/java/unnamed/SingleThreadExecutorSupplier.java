/*
 * Supplies a new single-thread executor with threads from WorkerThreadFactory; each get call
 * creates a separate executor.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SingleThreadExecutorSupplier implements InstanceSupplier {
    @Override
    public final Object get() {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(new WorkerThreadFactory());
        ProvisionChecks.checkNotNull(newSingleThreadExecutor);
        return newSingleThreadExecutor;
    }
}
