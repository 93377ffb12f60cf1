/*
 * Provider-style factory for WorkScheduler. It holds four InstanceProviders, and on each get it
 * reads each of them and passes executor, clock, store and config to newInstance, so every call
 * builds a new scheduler.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorFactory implements ProviderFactory {
    public final InstanceProvider clock;
    public final InstanceProvider config;
    public final InstanceProvider executor;
    public final InstanceProvider store;

    /**
     * Parameters arrive as executor, clock, store, config, the same order that create and
     * newInstance use.
     */
    public ExecutorFactory(InstanceProvider executor, InstanceProvider clock, InstanceProvider store, InstanceProvider config) {
        this.executor = executor;
        this.clock = clock;
        this.store = store;
        this.config = config;
    }

    public static ExecutorFactory create(InstanceProvider executor, InstanceProvider clock, InstanceProvider store, InstanceProvider config) {
        return new ExecutorFactory(executor, clock, store, config);
    }

    public static WorkScheduler newInstance(Executor executor, Clock clock, WorkStore store, SchedulerConfig config) {
        return new WorkScheduler(executor, clock, store, config);
    }

    @Override
    public WorkScheduler get() {
        return newInstance((Executor) this.executor.get(), (Clock) this.clock.get(), (WorkStore) this.store.get(), (SchedulerConfig) this.config.get());
    }
}
