/*
 * Adapts a RunnableTask into a value provider: get and getSignals both fetch the task's
 * SignalBundle, pass it through a not-null check and return it, so the two paths behave the same.
 */
package unnamed;

public final class FutureSupplierAdapter implements ValueProvider {
    public final RunnableTask provider;

    public FutureSupplierAdapter(RunnableTask provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        SignalBundle task = this.provider.getTask();
        FactoryChecks.checkNotNull(task);
        return task;
    }

    public final SignalBundle getSignals() {
        SignalBundle task = this.provider.getTask();
        FactoryChecks.checkNotNull(task);
        return task;
    }
}
