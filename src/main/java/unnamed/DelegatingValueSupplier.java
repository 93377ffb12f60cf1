/*
 * Adapts a ValueSource to ValueProvider; every get() queries the delegate afresh and caches
 * nothing.
 */
package unnamed;

public final class DelegatingValueSupplier implements ValueProvider {
    public final ValueSource delegate;

    public DelegatingValueSupplier(ValueSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object get() { return this.delegate.getValue(); }
}
