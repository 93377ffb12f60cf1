/*
 * Builds a SignalBundle from four injected providers, which supply a context source, a background
 * executor, a signal source and a signal collector, in the constructor's order.
 */
package unnamed;

public final class BundleFactory implements ValueProvider {
    public final InstanceProvider contextProvider;
    public final InstanceProvider executorProvider;
    public final InstanceProvider sourceProvider;
    public final InstanceProvider collectorProvider;

    public BundleFactory(InstanceProvider contextProvider, InstanceProvider executorProvider, InstanceProvider sourceProvider, InstanceProvider collectorProvider) {
        this.contextProvider = contextProvider;
        this.executorProvider = executorProvider;
        this.sourceProvider = sourceProvider;
        this.collectorProvider = collectorProvider;
    }

    @Override
    public final SignalBundle get() {
        return new SignalBundle((ContextSource) this.contextProvider.get(), (BackgroundExecutor) this.executorProvider.get(), (SignalSource) this.sourceProvider.get(), (SignalCollector) this.collectorProvider.get());
    }
}
