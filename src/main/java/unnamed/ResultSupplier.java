/*
 * Each provide call fetches a component from source and wraps it with the LIGHTWEIGHT executor,
 * making a new wrapper each time.
 */
package unnamed;

public final class ResultSupplier implements ValueProvider {
    public final InstanceProvider source;

    public ResultSupplier(InstanceProvider source) {
        this.source = source;
    }

    @Override
    public final Object provide() {
        return new ExecutorBoundComponent((AdComponent) this.source.get(), AdExecutors.LIGHTWEIGHT);
    }
}
