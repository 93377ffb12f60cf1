/*
 * Adapts a ValueSource to ValueProvider; provide() and getValue() both return source.value(), the
 * latter typed as String.
 */
package unnamed;

public final class ValueSupplier implements ValueProvider {
    public final ValueSource source;

    public ValueSupplier(ValueSource source) {
        this.source = source;
    }

    @Override
    public final Object provide() {
        return this.source.value();
    }

    public final String getValue() {
        return this.source.value();
    }
}
