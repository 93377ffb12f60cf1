/*
 * Adapts a ValueModule to ValueProvider, calling provideValue on every get without caching the
 * result.
 */
package unnamed;

public final class SupplierAdapter implements ValueProvider {
    public final ValueModule delegate;

    public SupplierAdapter(ValueModule delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() {
        return delegate.provideValue();
    }
}
